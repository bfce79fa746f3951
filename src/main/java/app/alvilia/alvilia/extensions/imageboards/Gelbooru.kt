/*
 * Fetches a Gelbooru list page through the shared ExtensionScraper and pulls posts out of its raw
 * HTML with a single regular expression. getPosts builds the list URL, calls fetchHtml, and passes
 * any non-blank result to parseHtml. A blank page or any exception ends in an empty list, so
 * callers see the same result for a failed fetch and a page with no posts. parseHtml derives the
 * full image URL from the thumbnail path and uses it for both sample and full.
 */
package app.alvilia.alvilia.extensions.imageboards

import android.util.Log
import app.alvilia.alvilia.extensions.ExtensionScraper
import app.alvilia.alvilia.extensions.GalleryPost
import app.alvilia.alvilia.extensions.ImageBoard
import java.net.URLEncoder

class Gelbooru(private val scraper: ExtensionScraper) : ImageBoard {
    override val name = "Gelbooru"
    override val baseUrl = "https://gelbooru.com"
    override val iconUrl = "https://gelbooru.com/favicon.png"

    override suspend fun getPosts(tags: String, page: Int): List<GalleryPost> {
        // URLEncoder turns spaces into plus signs, so "blue sky" is sent as "blue+sky".
        val cleanTags = URLEncoder.encode(tags.trim(), "UTF-8")
        // The page index becomes a post offset at 42 per page, so page 0 gives 0 and page 2 gives
        // 84.
        val pid = page * 42
        val targetUrl = "$baseUrl/index.php?page=post&s=list&tags=$cleanTags&pid=$pid"

        try {
            val html = scraper.fetchHtml(targetUrl)
            if (html.isBlank()) {
                Log.e("Gelbooru_Scraper", "Empty response from WebView")
                return emptyList()
            }
            return parseHtml(html)
        } catch (e: Exception) {
            Log.e("Gelbooru_Scraper", "Failed to scrape: ${e.message}", e)
            return emptyList()
        }
    }

    private fun parseHtml(html: String): List<GalleryPost> {
        val posts = mutableListOf<GalleryPost>()
        
        // Extraemos el ID desde el atributo id="p12345", el src/data-src y el title
        val regex = Regex("id=\"p(\\d+)\".*?<img[^>]*?(?:src|data-src)=\"([^\"]+)\"[^>]*?title=\"([^\"]*)\"", RegexOption.DOT_MATCHES_ALL)
        // Each match runs lazily from a post's id attribute to the next img tag, taking src or
        // data-src, whichever appears first, and then its title; DOT_MATCHES_ALL lets that gap
        // cross line breaks.
        val matches = regex.findAll(html)

        for (match in matches) {
            val id = match.groupValues[1]
            var previewUrl = match.groupValues[2]
            val titleAttr = match.groupValues[3]

            // Protocol-relative sources such as "//img.gelbooru.com/..." get an explicit https
            // scheme.
            if (previewUrl.startsWith("//")) {
                previewUrl = "https:$previewUrl"
            }

            // Only image URLs containing gelbooru.com are kept, so matches pointing at other hosts
            // are dropped.
            if (id.isNotEmpty() && previewUrl.contains("gelbooru.com")) {
                // "/thumbnails/ab/thumbnail_x.jpg" becomes "/images/ab/x.jpg"; the extension is
                // kept as is.
                val fullUrl = previewUrl.replace("/thumbnails/", "/images/").replace("thumbnail_", "")
                val tagList = titleAttr.split(" ").filter { it.isNotBlank() }
                
                val headers = mapOf("User-Agent" to "Mozilla/5.0")

                posts.add(
                    GalleryPost(
                        id = id,
                        previewUrl = previewUrl,
                        sampleUrl = fullUrl,
                        fullUrl = fullUrl,
                        tags = tagList,
                        aspectRatio = 1f,
                        headers = headers
                    )
                )
            }
        }
        return posts
    }
}
