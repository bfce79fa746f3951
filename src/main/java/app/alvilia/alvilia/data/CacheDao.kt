/*
 * Room queries for the cache that read, insert, wipe or expire rows by their key and age.
 */
package app.alvilia.alvilia.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CacheDao {
    /**
     * A row counts as live while timestamp + ttl*1000 exceeds now, e.g. timestamp 1000000 and ttl
     * 60 stay valid until now reaches 1060000.
     */
    @Query("SELECT * FROM cache_table WHERE `key` = :key AND (`timestamp` + ttl * 1000) > :now LIMIT 1")
    suspend fun getValid(key: String, now: Long): CacheEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun put(entry: CacheEntity)

    @Query("DELETE FROM cache_table")
    suspend fun clearAll()

    @Query("DELETE FROM cache_table WHERE `timestamp` + ttl * 1000 < :now")
    suspend fun clearExpired(now: Long)
}
