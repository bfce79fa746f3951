/*
 * Scrapes a Realbooru list page through the shared ExtensionScraper and parses it with Jsoup.
 * getPosts encodes the tags term by term, builds the list URL, and passes any non-blank HTML to
 * parseHtml. A blank page or any exception yields an empty list. parseHtml walks the thumbnail
 * containers, normalises each preview URL to an absolute one, and derives a single full-image URL
 * that also serves as the sample.
 */
package app.alvilia.alvilia.extensions.imageboards

import android.util.Log
import app.alvilia.alvilia.extensions.ExtensionScraper
import app.alvilia.alvilia.extensions.GalleryPost
import app.alvilia.alvilia.extensions.ImageBoard
import java.net.URLEncoder
import org.jsoup.Jsoup

class Realbooru(private val scraper: ExtensionScraper) : ImageBoard {
    override val name = "Realbooru"
    override val baseUrl = "https://realbooru.com"
    override val iconUrl = "https://realbooru.com/favicon.ico"

    override suspend fun getPosts(tags: String, page: Int): List<GalleryPost> {
        // Each whitespace-separated term is encoded on its own and then joined with "+", so runs
        // of spaces collapse: "  a   b:c " becomes "a+b%3Ac".
        val cleanTags = tags.trim().split(Regex("\\s+")).joinToString("+") { URLEncoder.encode(it, "UTF-8") }

        // This uses the same offset as the other list scrapers, 42 posts per page, so page 1 gives
        // 42.
        val pid = page * 42
        val targetUrl = "$baseUrl/index.php?page=post&s=list&tags=$cleanTags&pid=$pid"

        try {
            val html = scraper.fetchHtml(targetUrl)
            if (html.isBlank()) {
                Log.e("Realbooru_Scraper", "Empty response from WebView")
                return emptyList()
            }
            return parseHtml(html)
        } catch (e: Exception) {
            Log.e("Realbooru_Scraper", "Failed to scrape: ${e.message}", e)
            return emptyList()
        }
    }

    private fun parseHtml(html: String): List<GalleryPost> {
        val posts = mutableListOf<GalleryPost>()
        val doc = Jsoup.parse(html)
        // Each div carrying both the col and thumb classes stands for one post.
        val galleries = doc.select("div.col.thumb")

        for (item in galleries) {
            // An element id such as "s123" yields "123", and containers without an id are skipped.
            val rawId = item.id().removePrefix("s")
            if (rawId.isBlank()) continue

            // A container with no img has no preview, so it is skipped.
            val imgTag = item.selectFirst("img") ?: continue
            var previewUrl = imgTag.attr("src")
            
            // "//host/a.jpg" gains https, and a relative "/thumbnails/a.jpg" is resolved against
            // baseUrl; an empty src stays empty and is rejected below.
            if (previewUrl.startsWith("//")) {
                previewUrl = "https:$previewUrl"
            } else if (previewUrl.isNotEmpty() && !previewUrl.startsWith("http")) {
                previewUrl = "$baseUrl/${previewUrl.removePrefix("/")}"
            }
            
            val titleAttr = imgTag.attr("title")
            // Tags in this title are comma-separated, so "a, b ,,c" gives a, b and c.
            val tagList = titleAttr.split(",").map { it.trim() }.filter { it.isNotEmpty() }

            if (rawId.isNotEmpty() && previewUrl.isNotEmpty()) {
                // A path such as ".../thumbnails/x/thumbnail_y.jpg" becomes ".../images/x/y.jpg".
                val fullUrl = previewUrl.replace("/thumbnails/", "/images/").replace("thumbnail_", "")
                val headers = mapOf("User-Agent" to "Mozilla/5.0")

                posts.add(
                    GalleryPost(
                        id = rawId,
                        previewUrl = previewUrl,
                        sampleUrl = fullUrl, // Same full image used as sample
                        fullUrl = fullUrl,
                        tags = tagList,
                        aspectRatio = 1f,
                        headers = headers
                    )
                )
            }
        }
        Log.d("Realbooru_Scraper", "Successfully scraped ${posts.size} posts")
        return posts
    }
}
