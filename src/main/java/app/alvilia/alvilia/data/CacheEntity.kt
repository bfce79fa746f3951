package app.alvilia.alvilia.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * key is the primary key, so put replaces the earlier row for that key.
 */
@Entity(tableName = "cache_table")
data class CacheEntity(
    @PrimaryKey val key: String,
    val data: String,
    val timestamp: Long, // milliseconds
    val ttl: Int // seconds
)
