/*
 * One cached text payload under a string key, with timestamp and ttl that CacheDao combines to
 * decide expiry.
 */
package app.alvilia.alvilia.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "graphql_cache")
data class CacheEntity(
    @PrimaryKey @ColumnInfo(name = "cache_key") val key: String,
    val data: String,
    val timestamp: Long, // seconds
    val ttl: Int // seconds
)
