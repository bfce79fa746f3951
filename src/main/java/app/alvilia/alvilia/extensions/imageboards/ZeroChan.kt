package app.alvilia.alvilia.extensions.imageboards

import android.util.Log
import app.alvilia.alvilia.extensions.ExtensionScraper
import app.alvilia.alvilia.extensions.GalleryPost
import app.alvilia.alvilia.extensions.ImageBoard

/**
 * Builds ZeroChan listing URLs from tags and page, fetches the HTML through the injected scraper
 * and turns each matched thumbnail into a GalleryPost.
 */
class ZeroChan(private val scraper: ExtensionScraper) : ImageBoard {
    override val name = "ZeroChan"
    override val baseUrl = "https://www.zerochan.net"
    override val iconUrl = "https://www.zerochan.net/favicon.ico"

    override suspend fun getPosts(tags: String, page: Int): List<GalleryPost> {
        // The caller's page is zero-based and the site's p parameter starts at 1, so page 0
        // requests p=1.
        val pageNumber = page + 1

        // Runs of whitespace become single plus signs, so " blue  eyes " gives the path
        // "blue+eyes".
        val tagPath = tags.trim().replace(Regex("\\s+"), "+")

        val url = if (tagPath.isEmpty()) {
            "$baseUrl/?p=$pageNumber"
        } else {
            "$baseUrl/$tagPath?p=$pageNumber"
        }

        // Any fetch or parse exception is logged and returns an empty list, the same result as a
        // page with no posts.
        return try {
            val html = scraper.fetchHtml(url)
            if (html.isEmpty()) return emptyList()

            parseHtml(html)
        } catch (e: Exception) {
            Log.e("ZeroChan_Scraper", "Scrape failed", e)
            emptyList()
        }
    }

    private fun parseHtml(html: String): List<GalleryPost> {
        val list = mutableListOf<GalleryPost>()


        // Lazy matching pairs each data-id with the first img after it; the alt attribute must
        // follow src or data-src inside that tag.
        val regex = Regex("data-id=\"(\\d+)\".*?<img[^>]*?(?:src|data-src)=\"([^\"]+)\"[^>]*?alt=\"([^\"]*)\"", RegexOption.DOT_MATCHES_ALL)

        for (match in regex.findAll(html)) {
            val id = match.groupValues[1]
            var thumb = match.groupValues[2]
            val tags = match.groupValues[3]

            // Protocol-relative sources such as "//s1.zerochan.net/a.jpg" get https.
            if (thumb.startsWith("//")) thumb = "https:$thumb"
            if (!thumb.contains("zerochan.net")) continue


            // Point the thumbnail at the static host and the full-size variant
            var fileUrl = thumb.replace(Regex("s\\d+\\.zerochan"), "static.zerochan")

            // The sample and full URLs share this value.
            fileUrl = fileUrl.replace(Regex("\\.(240|600|M|L|720)\\."), ".full.")

            val tagList = tags.split(" ").filter { it.isNotBlank() }

            // Aspect ratio is fixed at 1 because no image size is read from the HTML.
            list.add(GalleryPost(
                id = id,
                previewUrl = thumb,
                sampleUrl = fileUrl,
                fullUrl = fileUrl,
                tags = tagList,
                aspectRatio = 1f,

                headers = mapOf("User-Agent" to "Mozilla/5.0")
            ))
        }
        return list
    }
}
