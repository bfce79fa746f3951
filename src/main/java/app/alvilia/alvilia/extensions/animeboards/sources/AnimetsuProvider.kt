/*
 * Looks up an anime on a remote JSON API and turns the replies into search matches, episode lists
 * and playable video sources. search cleans the query, reads every result page and keeps titles
 * whose Levenshtein similarity to the cleaned query reaches the threshold, tagging each id with
 * sub or dub. findEpisodes strips that tag and builds per-episode ids that are ready-made query
 * strings, which findEpisodeServer appends to its servers and video requests. Every request goes
 * through makeRequest with the shared headers, and the three lookups log failures and return an
 * empty list or null instead of throwing.
 */
package app.alvilia.alvilia.extensions.animeboards.sources

import android.util.Log
import app.alvilia.alvilia.data.AnimeMedia
import java.net.URLEncoder
import kotlin.math.max
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

class AnimetsuProvider(private val client: OkHttpClient) {

    private val baseUrl = "https://animetsu.net"
    private val api = "https://backend.${baseUrl.substringAfter("://").substringBefore("/")}/api/anime"
    /**
     * The minimum similarity, on a 0 to 1 scale, that a title needs to be kept as a search result.
     */
    private val threshold = 0.7

    /**
     * Added to every request and also handed back with each server response.
     */
    private val headers = mapOf(
        "Referer" to baseUrl,
        "User-Agent" to "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"
    )

    // --- Settings ---
    fun getSettings(): Map<String, Any> {
        // These are fixed values: the server ids offered to callers and a flag saying dub is
        // supported.
        return mapOf(
            "episodeServers" to listOf("pahe", "zoro", "zaza", "bato", "megg"),
            "supportsDub" to true
        )
    }

    // --- Search ---
    suspend fun search(anime: AnimeMedia, query: String, isDub: Boolean): List<AnimetsuSearchResult> {
        // The cleaned query is used for scoring even when the request falls back to the raw query.
        val cleanedQuery = normalizeQuery(query)
        val subOrDub = if (isDub) "dub" else "sub"

        var queryToUse = cleanedQuery
        // Later pages are built from this URL by cutting it at "&page", so the query parameter has
        // to come first.
        var reqUrl = "$api/search?query=${URLEncoder.encode(queryToUse, "UTF-8")}&page=1&year=any"
        
        try {
            // If the body is null, this throws and the catch below returns an empty list.
            var resText = makeRequest(reqUrl) ?: throw Exception("Empty response")
            var json = JSONObject(resText)
            val total = json.optInt("total", 0)
            
            // If the raw query also returns no body, JSONObject("") throws and the search ends
            // empty.
            if (total == 0) {
                // Fall back to the raw query when the cleaned one finds nothing
                queryToUse = query
                reqUrl = "$api/search?query=${URLEncoder.encode(queryToUse, "UTF-8")}&page=1&year=any"
                resText = makeRequest(reqUrl) ?: ""
                json = JSONObject(resText)
            }
            
            // When lastPage is missing it defaults to 1; a value of 0 or less means the loop never
            // runs.
            val lastPage = json.optInt("lastPage", 1)
            
            val allResults = ArrayList<AnimetsuSearchResult>()
            
            // The loop is labelled so that an exact match can leave both loops at once.
            pages@ for (i in 1..lastPage) {
                 // Page 1 reuses the JSON that was already parsed, and the other pages are fetched
                 // on demand.
                 val pageJson = if (i == 1) json else {
                     // For example, "…query=x&page=1&year=any" becomes "…query=x&page=3".
                     val pageReq = "${reqUrl.substringBefore("&page")}&page=$i"
                     // A page without a body is skipped
                     val resText = makeRequest(pageReq) ?: continue
                     JSONObject(resText)
                 }
                 
                 val results = pageJson.optJSONArray("results") ?: JSONArray()
                 for (j in 0 until results.length()) {
                     val item = results.getJSONObject(j)
                     // A missing id or title throws and discards every page collected so far.
                     val id = item.getString("id")
                     val titleObj = item.getJSONObject("title")
                     val romaji = titleObj.optString("romaji")
                     val english = titleObj.optString("english")
                     val native = titleObj.optString("native")
                     
                     // The English title is preferred; if both English and romaji are empty, this
                     // is empty.
                     val displayTitle = if (english.isNotEmpty()) english else romaji
                     
                     // find best score
                     val names = listOf(romaji, english, native).filter { it.isNotEmpty() }
                     // If all three names are empty, the score stays 0 and the item is dropped.
                     var bestScore = 0.0
                     
                     for(name in names) {
                         // Both sides are lowercased and have "Season", ordinal suffixes and
                         // parenthesised parts removed before they are compared.
                         val score = similarityScore(normalizeForLev(cleanedQuery), normalizeForLev(name))
                         if(score > bestScore) bestScore = score
                     }
                     
                     // For example, "naruto" against "naruto shippuden" has a distance of 10 over
                     // a length of 16, giving 0.375, so the item is rejected.
                     if (bestScore >= threshold) {
                          // The "/sub" or "/dub" suffix is what findEpisodes later strips and
                          // reads back.
                          allResults.add(AnimetsuSearchResult(
                              id = "$id/$subOrDub",
                              title = displayTitle,
                              url = "$baseUrl/anime/$id",
                              subOrDub = subOrDub
                          ))
                          
                          // A score of 1.0 only happens when the normalized strings are equal;
                          // matches added earlier are still returned.
                          if (bestScore >= 1.0) {
                              // An exact match ends the search
                              break@pages
                          }
                     }
                 }
            }
            
            // Throwing here makes an empty result get logged before the empty list is returned.
            if (allResults.isEmpty()) throw Exception("No results found")
            
            return allResults
            
        } catch (e: Exception) {
            // This catches network, HTTP-body and JSON parsing errors alike.
            Log.e("Animetsu", "Search failed: ${e.message}")
            return emptyList()
        }
    }

    // --- Episodes ---
    suspend fun findEpisodes(animeId: String): List<AnimetsuEpisode> {
        // ID format: "<id>/dub" or "<id>/sub"
        val cleanId = animeId.replace("/dub", "").replace("/sub", "")
        // For example, "123/dub" gives cleanId "123" and the dub setting; any id without "dub" is
        // treated as sub.
        val subOrDub = if (animeId.contains("dub")) "dub" else "sub"
        val url = "$api/eps/$cleanId"
        
        try {
            // A null body returns an empty list without logging.
            val resText = makeRequest(url) ?: return emptyList()
            // The endpoint is expected to return a top-level array; an object here throws and is
            // caught below.
            val json = JSONArray(resText)
            
            val episodes = ArrayList<AnimetsuEpisode>()
            for (i in 0 until json.length()) {
                val obj = json.getJSONObject(i)
                // A missing number throws and discards the whole list.
                val number = obj.getInt("number")
                
                // The id is the query string for the server lookups, for example
                // "id=123&num=5&subType=dub"; when no title is given it becomes "Episode 5".
                episodes.add(
                    AnimetsuEpisode(
                        id = "id=$cleanId&num=$number&subType=$subOrDub",
                        number = number,
                        title = obj.optString("title", "Episode $number"),
                        url = ""
                    )
                )
            }
            return episodes
            
        } catch (e: Exception) {
            Log.e("Animetsu", "Error fetching episodes", e)
            return emptyList()
        }
    }

    // --- Servers ---
    // "requestedServer" is "default" or a specific provider id.
    suspend fun findEpisodeServer(episode: AnimetsuEpisode, requestedServer: String): AnimetsuServerResponse? {
        // A request for "default" maps to the zaza provider.
        val server = if (requestedServer == "default") "zaza" else requestedServer
        // episode.id is like "id=...&num=...&subType=..."
        val serversUrl = "$api/servers?${episode.id}"
        
        try {
            val resText = makeRequest(serversUrl) ?: throw Exception("No providers found")
            val providers = JSONArray(resText)
            // An empty string means not found; the loop takes the first provider whose id matches
            // exactly.
            var providerId = ""
            
            // Find the requested provider
            for(i in 0 until providers.length()) {
                val p = providers.getJSONObject(i).getString("id")
                if (p == server) {
                    providerId = p
                    break
                }
            }
            
            if (providerId.isEmpty()) {
                 throw Exception("Server $server not found for this episode")
            }
            
            // Fetch server data
            val videoApi = "$api/tiddies?provider=$providerId&${episode.id}"
            // The video request combines the chosen provider with the episode's query string.
            val videoText = makeRequest(videoApi) ?: throw Exception("Empty response for video")
            val videoJson = JSONObject(videoText)
            
            // A missing sources array and an empty one both fail the call.
            val sources = videoJson.optJSONArray("sources") ?: throw Exception("No sources found")
            if (sources.length() == 0) throw Exception("No sources found")
            
            // Subtitles
            val subtitles = ArrayList<AnimetsuSubtitle>()
            // Tracks are optional, and only captions or subtitles are kept. A missing label
            // becomes "English", and a missing file throws and fails the whole call.
            val tracks = videoJson.optJSONArray("tracks")
            if (tracks != null) {
                for (i in 0 until tracks.length()) {
                    val track = tracks.getJSONObject(i)
                    val kind = track.optString("kind")
                    if (kind == "captions" || kind == "subtitles") {
                        var label = track.optString("label")
                        if (label.isEmpty()) label = "English"
                        subtitles.add(AnimetsuSubtitle(label, track.getString("file")))
                    }
                }
            }
            
            // Videos
            val videoSources = ArrayList<AnimetsuVideoSource>()
            for (i in 0 until sources.length()) {
                val src = sources.getJSONObject(i)
                val rawUrl = src.getString("url")
                val split = rawUrl.split("https://${providerId}.${baseUrl.substringAfter("://")}/")
                val cleanUrl = (if(split.size >= 2) split[1] else split[0]).replace(Regex("[\\r\\n]+"), "").trim()
                
                // Check type
                val type = if (rawUrl.contains("m3u8")) "m3u8" else "mp4"
                val quality = src.optString("quality", "auto")
                
                // Every source shares the same subtitles list instance.
                videoSources.add(
                    AnimetsuVideoSource(
                        cleanUrl,
                        type,
                        quality,
                        subtitles
                    )
                )
            }
            
            // Returns the shared headers together with the matched provider id.
            return AnimetsuServerResponse(headers, providerId, videoSources)
            
        } catch (e: Exception) {
            Log.e("Animetsu", "Error finding server", e)
            return null
        }
    }

    // --- Helpers ---

    private fun makeRequest(url: String): String? {
        val request = Request.Builder().url(url).apply {
            headers.forEach { (k, v) -> addHeader(k, v) }
        }.build()
        // The call blocks the current thread. string() reads and closes the body, a non-success
        // status still returns its text, and network errors throw to the callers' catch blocks.
        return client.newCall(request).execute().body?.string()
    }

    // --- Levenshtein ---
    private fun levenshtein(s1: String, s2: String): Int {
        // dp[i][j] is the edit distance between the first i characters of s1 and the first j
        // characters of s2, using a table of size (len1+1) times (len2+1).
        val dp = Array(s1.length + 1) { IntArray(s2.length + 1) }
        // Turning a prefix into an empty string takes exactly as many deletions as the prefix has
        // characters.
        for (i in 0..s1.length) dp[i][0] = i
        for (j in 0..s2.length) dp[0][j] = j
        for (i in 1..s1.length) {
            for (j in 1..s2.length) {
                val cost = if (s1[i - 1] == s2[j - 1]) 0 else 1
                // Each cell takes the cheapest of a deletion, an insertion or a substitution (or a
                // match).
                dp[i][j] = minOf(
                    dp[i - 1][j] + 1,
                    dp[i][j - 1] + 1,
                    dp[i - 1][j - 1] + cost
                )
            }
        }
        // For example, "kitten" and "sitting" give 3.
        return dp[s1.length][s2.length]
    }

    private fun similarityScore(a: String, b: String): Double {
        val dist = levenshtein(a, b)
        val maxLen = max(a.length, b.length)
        // Two empty strings count as identical and score 1.0.
        if (maxLen == 0) return 1.0
        // The distance never exceeds maxLen, so the score stays between 0 and 1; "kitten" and
        // "sitting" score 1 - 3/7, about 0.571.
        return 1.0 - dist.toDouble() / maxLen
    }

    private fun normalizeQuery(query: String): String {
        val discardKeywords = listOf(
            "EXTRA PART", "OVA", "SPECIAL", "RECAP", "FINAL SEASON", "BONUS", "SIDE STORY",
            "PART\\s*\\d+", "EPISODE\\s*\\d+"
        )
        // The keywords match as whole words in any case, and "PART" or "EPISODE" take their
        // following number with them.
        val pattern = Regex("\\b(" + discardKeywords.joinToString("|") + ")\\b", RegexOption.IGNORE_CASE)

        // For example, "Attack on Titan Season 3 Part 2" becomes "Attack on Titan 3" once the
        // whitespace is collapsed.
        var cleaned = query
            // Convert "2nd Season" -> "2"
            .replace(Regex("\\b(\\d+)(st|nd|rd|th)\\b", RegexOption.IGNORE_CASE), "$1")
            .replace(Regex("(\\d+)\\s*Season", RegexOption.IGNORE_CASE), "$1")
            // Convert "Season 2" -> "2"
            .replace(Regex("Season\\s*(\\d+)", RegexOption.IGNORE_CASE), "$1")
            // Remove discard keywords
            .replace(pattern, "")

        // Remove parts like -text-
        cleaned = cleaned.replace(Regex("-.*?-"), "")

        // Remove the "The" before "Movie"
        cleaned = Regex("\\bThe(?=\\s+Movie\\b)", RegexOption.IGNORE_CASE).replace(cleaned, "")
        // Anything from the first character that is not a letter, digit or space onward is
        // dropped, so "Re:Zero kara" becomes "Re".
        cleaned = cleaned.replace("~", " ")
            .replace(Regex("\\s+"), " ")
            .trim()
            // Cut at the first character that isn't a letter, digit or space
            .let { str ->
                var i = -1
                for (j in str.indices) {
                    val c = str[j]
                    if (!c.isLetterOrDigit() && c != ' ') {
                        i = j
                        break
                    }
                }
                if (i != -1) str.substring(0, i) else str
            }
            .trim()
        
        return cleaned
    }
    
    /**
     * Used only for scoring; for example, "Overlord (TV)" becomes "overlord". The ordinal rule
     * here is case-sensitive.
     */
    private fun normalizeForLev(input: String): String {
        return input.replace(Regex("Season", RegexOption.IGNORE_CASE), "")
            .replace(Regex("\\b(\\d+)(st|nd|rd|th)\\b"), "$1")
            .replace(Regex("\\s*\\([^)]*\\)\\s*"), "")
            .replace(Regex("\\s+"), " ")
            .trim()
            .lowercase()
    }
}
