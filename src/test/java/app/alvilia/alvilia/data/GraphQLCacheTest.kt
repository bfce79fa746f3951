/*
 * Checks the GraphQL response cache. Keys depend on both the query and its variables, and each
 * answer expires after its own time to live in seconds. clearExpired deletes only the expired rows
 * of the cache table.
 */
package app.alvilia.alvilia.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GraphQLCacheTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test fun keepsAnswersForTheirTimeToLiveAndClearsOnlyExpiredRows() = runBlocking {
        val cache = GraphQLCache(context)
        cache.clear()
        // Same query with different variables must give different keys, and identical input must
        // give the same key.
        val short = cache.generateKey("query A", mapOf("id" to 1))
        val long = cache.generateKey("query A", mapOf("id" to 2))
        assertNotEquals(short, long)
        assertEquals(short, cache.generateKey("query A", mapOf("id" to 1)))
        cache.put(short, "{\"a\":1}", 2)
        cache.put(long, "{\"b\":2}", 3600)
        assertEquals("{\"a\":1}", cache.get(short))
        Thread.sleep(2100) // times are whole seconds
        assertNull(cache.get(short))
        assertEquals("{\"b\":2}", cache.get(long))

        cache.clearExpired()
        // The table is read directly because get alone can't show whether the expired row was
        // deleted or only hidden.
        val rows = CacheDatabase.get(context).openHelper.readableDatabase.query("SELECT cache_key FROM graphql_cache").use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
        }
        assertEquals(listOf(long), rows)
    }
}
