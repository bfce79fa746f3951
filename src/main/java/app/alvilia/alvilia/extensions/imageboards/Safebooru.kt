/*
 * Queries Safebooru's JSON post API directly with OkHttp instead of scraping HTML. getPosts builds
 * one request per call, parses the returned array, and assembles preview, sample and full URLs
 * from each post's directory and image fields. It computes the aspect ratio from the reported
 * width and height. Any failure discards the whole page and returns an empty list.
 */
package app.alvilia.alvilia.extensions.imageboards

import app.alvilia.alvilia.extensions.GalleryPost
import app.alvilia.alvilia.extensions.ImageBoard
import java.net.URLEncoder
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray

class Safebooru : ImageBoard {
    override val name = "Safebooru"
    override val baseUrl = "https://safebooru.org"
    override val iconUrl = "https://safebooru.org/favicon.ico"

    /**
     * One client is created per instance and reused for every call.
     */
    private val client = OkHttpClient()

    override suspend fun getPosts(tags: String, page: Int): List<GalleryPost> {
        // Here pid is passed as the page index itself, not multiplied into an offset, and each
        // call asks for at most 40 posts; the tags are encoded but not trimmed.
        val url = "$baseUrl/index.php?page=dapi&s=post&q=index&json=1&limit=40&pid=$page&tags=${URLEncoder.encode(tags, "UTF-8")}"
        val request = Request.Builder().url(url).build()

        return try {
            // execute runs the call synchronously, and a null body returns an empty list.
            val responseBody = client.newCall(request).execute().body?.string() ?: return emptyList()
            val jsonArray = JSONArray(responseBody)
            val posts = mutableListOf<GalleryPost>()
            for (i in 0 until jsonArray.length()) {
                val obj = jsonArray.getJSONObject(i)
                val directory = obj.getString("directory")
                val image = obj.getString("image")
                // Missing dimensions default to 100 each, so the ratio falls back to 1.
                val w = obj.optInt("width", 100)
                val h = obj.optInt("height", 100)
                val id = obj.getString("id")
                
                // Construct URLs based on directory and image
                val previewUrl = "$baseUrl/thumbnails/$directory/thumbnail_$image"
                // With directory "12" and image "a.png", this gives
                // "/thumbnails/12/thumbnail_a.png", "/samples/12/sample_a.png" and
                // "/images/12/a.png".
                val sampleUrl = "$baseUrl/samples/$directory/sample_$image"
                val fullUrl = "$baseUrl/images/$directory/$image"

                posts.add(
                    GalleryPost(
                        id = id,
                        previewUrl = previewUrl,
                        sampleUrl = sampleUrl,
                        fullUrl = fullUrl,
                        tags = obj.getString("tags").split(" ").filter { it.isNotBlank() },
                        aspectRatio = w / h.toFloat()
                    )
                )
            }
            posts
        } catch (e: Exception) {
            // A missing id, tags, directory or image field, malformed JSON or a network error all
            // land here and return an empty list for the whole page.
            e.printStackTrace()
            emptyList()
        }
    }
}
