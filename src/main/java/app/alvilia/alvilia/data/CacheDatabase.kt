/*
 * Room database holding only cache rows, reached through one lazily built shared instance.
 */
package app.alvilia.alvilia.data

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [CacheEntity::class], version = 1, exportSchema = false)
abstract class CacheDatabase : RoomDatabase() {
    abstract fun cacheDao(): CacheDao

    companion object {
        @Volatile private var INSTANCE: CacheDatabase? = null

        /**
         * Double-checked locking: the volatile read skips the lock once built, and the second
         * check inside stops two threads building two databases. Only the application context is
         * kept.
         */
        fun get(context: Context): CacheDatabase = INSTANCE ?: synchronized(this) {
            INSTANCE ?: Room.databaseBuilder(context.applicationContext, CacheDatabase::class.java, "graphql_cache.db")
                .build().also { INSTANCE = it }
        }
    }
}
