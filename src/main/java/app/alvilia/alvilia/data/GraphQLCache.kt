/*
 * Caches GraphQL response strings through a DAO, keyed by an MD5 hash of the query plus its
 * JSON-encoded variables. Each entry stores its write time in seconds and a time to live, and
 * reads pass the current time so the DAO can filter by age.
 */
package app.alvilia.alvilia.data

import android.content.Context
import com.google.gson.Gson
import java.security.MessageDigest

class GraphQLCache(context: Context) {
    private val dao = CacheDatabase.get(context).cacheDao()
    private val gson = Gson()

    /**
     * Because the variables are serialized after the query, the same query with different
     * variables gets a different key; the 16-byte digest becomes 32 lowercase hex characters.
     */
    fun generateKey(query: String, variables: Map<String, Any> = emptyMap()): String {
        val input = query + gson.toJson(variables)
        return MessageDigest.getInstance("MD5")
            .digest(input.toByteArray())
            .joinToString("") { "%02x".format(it) }
    }

    suspend fun get(key: String): String? {
        return dao.getValid(key, System.currentTimeMillis() / 1000)?.data
    }

    suspend fun put(key: String, data: String, ttl: Int) {
        dao.put(
            CacheEntity(
                key,
                data,
                System.currentTimeMillis() / 1000,
                ttl
            )
        )
    }

    suspend fun clear() {
        dao.clearAll()
    }

    suspend fun clearExpired() {
        dao.clearExpired(System.currentTimeMillis() / 1000)
    }
}
