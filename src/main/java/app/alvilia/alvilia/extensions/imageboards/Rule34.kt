/*
 * Scrapes a Rule34 list page through the shared ExtensionScraper and parses it with Jsoup.
 * getPosts encodes the whole tag string, builds the list URL, and passes any non-blank HTML to
 * parseHtml. An empty page or any exception returns an empty list. parseHtml reads each thumbnail
 * span, picks a preview URL, and derives separate sample and full-size URLs from it by rewriting
 * the thumbnail path.
 */
package app.alvilia.alvilia.extensions.imageboards

import android.util.Log
import app.alvilia.alvilia.extensions.ExtensionScraper
import app.alvilia.alvilia.extensions.GalleryPost
import app.alvilia.alvilia.extensions.ImageBoard
import java.net.URLEncoder
import org.jsoup.Jsoup

class Rule34(private val scraper: ExtensionScraper) : ImageBoard {
    override val name = "Rule34"
    override val baseUrl = "https://rule34.xxx"
    override val iconUrl = "https://rule34.xxx/favicon.ico"

    override suspend fun getPosts(tags: String, page: Int): List<GalleryPost> {
        // The whole trimmed string is encoded at once, so inner spaces become "+" and runs of
        // spaces become repeated "+" signs.
        val cleanTags = URLEncoder.encode(tags.trim(), "UTF-8")
        // The offset is 42 posts per page, so page 3 requests pid 126.
        val pid = page * 42
        val targetUrl = "$baseUrl/index.php?page=post&s=list&pid=$pid&tags=$cleanTags"

        try {
            val html = scraper.fetchHtml(targetUrl)
            if (html.isBlank()) {
                Log.e("Rule34_Scraper", "Empty response from WebView")
                return emptyList()
            }
            return parseHtml(html)
        } catch (e: Exception) {
            Log.e("Rule34_Scraper", "Failed to scrape: ${e.message}", e)
            return emptyList()
        }
    }

    private fun parseHtml(html: String): List<GalleryPost> {
        val posts = mutableListOf<GalleryPost>()
        val doc = Jsoup.parse(html)
        // One span with the thumb class per post; its id carries the post number.
        val galleries = doc.select("span.thumb")
        
        for (item in galleries) {
            // An id of "s98765" gives "98765", and spans without an id are skipped.
            val rawId = item.id().removePrefix("s")
            if (rawId.isBlank()) continue

            // A span with no img tag cannot supply a preview, so it is skipped.
            val imgTag = item.selectFirst("img") ?: continue

            // Prefer data-src, fall back to src
            var previewUrl = imgTag.attr("data-src")
            // A missing attribute comes back from attr as an empty string, which is what triggers
            // this fallback.
            if (previewUrl.isBlank()) {
                previewUrl = imgTag.attr("src")
            }

            if (previewUrl.startsWith("//")) {
                previewUrl = "https:$previewUrl"
            }
            
            // A thumbnail with neither data-src nor src yields no post.
            if (previewUrl.isNotBlank()) {
                val titleAttr = imgTag.attr("title")
                // The title holds space-separated tags, and blank pieces from doubled spaces are
                // filtered out.
                val tagList = titleAttr.trim().split(" ").filter { it.isNotBlank() }

                // ".../thumbnails/7/thumbnail_k.jpg" gives a full URL of ".../images/7/k.jpg".
                val fullUrl = previewUrl.replace("/thumbnails/", "/images/").replace("thumbnail_", "")
                // The same input gives a sample URL of ".../samples/7/sample_k.jpg".
                val sampleUrl = previewUrl.replace("/thumbnails/", "/samples/").replace("thumbnail_", "sample_")
                val headers = mapOf("User-Agent" to "Mozilla/5.0")

                // The aspect ratio is fixed at 1f because the list page gives no image size.
                posts.add(
                    GalleryPost(
                        id = rawId,
                        previewUrl = previewUrl,
                        sampleUrl = sampleUrl,
                        fullUrl = fullUrl,
                        tags = tagList,
                        aspectRatio = 1f,
                        headers = headers
                    )
                )
            }
        }
        Log.d("Rule34_Scraper", "Successfully scraped ${posts.size} posts with tags")
        return posts
    }
}
