/*
 * Scrapes the MangaDex website's HTML to provide a BookBoard: search lists title cards,
 * getChapters lists a title's chapters, and getChapterPages lists page image addresses. Each
 * method fetches a page through the ExtensionScraper, parses it with Jsoup and selects elements by
 * CSS selectors. Any exception is logged and returned as an empty list, so callers cannot tell a
 * failure from no results.
 */
package app.alvilia.alvilia.extensions.bookboards.sources

import android.util.Log
import app.alvilia.alvilia.extensions.ExtensionScraper
import app.alvilia.alvilia.extensions.bookboards.BookBoard
import app.alvilia.alvilia.extensions.bookboards.BookEntry
import app.alvilia.alvilia.extensions.bookboards.BookType
import app.alvilia.alvilia.extensions.bookboards.Chapter
import java.net.URLEncoder
import org.jsoup.Jsoup

class MangaDex(private val scraper: ExtensionScraper) : BookBoard {
    override val name = "MangaDex"
    override val baseUrl = "https://mangadex.org"

    override suspend fun search(query: String, page: Int): List<BookEntry> {
        // The query is trimmed and form-encoded so it is safe in the URL; for example, "one piece"
        // becomes "one+piece".
        val cleanQuery = URLEncoder.encode(query.trim(), "UTF-8")
        val searchUrl = "$baseUrl/search?q=$cleanQuery&page=$page"

        return try {
            val html = scraper.fetchHtml(searchUrl)
            // This returns from search itself, so an empty response gives no results without being
            // parsed.
            if (html.isBlank()) return emptyList()
            val document = Jsoup.parse(html)
            val results = mutableListOf<BookEntry>()

            document.select("a.manga-card, div.manga-card a").forEach { el ->
                val title = el.select(".title").text().ifBlank { el.attr("title") }
                val href = el.attr("href")
                val cover = el.select("img").attr("src")

                // Only links to title pages are kept. Relative hrefs are made absolute against
                // baseUrl, but the cover src is stored exactly as found.
                if (title.isNotEmpty() && href.contains("/title/")) {
                    val fullUrl = if (href.startsWith("http")) href else "$baseUrl$href"
                    results.add(BookEntry(title, fullUrl, cover, BookType.MANGA))
                }
            }
            results
        } catch (e: Exception) {
            Log.e("MangaDex", "Search failed", e)
            emptyList()
        }
    }

    override suspend fun getChapters(bookUrl: String): List<Chapter> {
        return try {
            val html = scraper.fetchHtml(bookUrl)
            val document = Jsoup.parse(html)
            val chapters = mutableListOf<Chapter>()

            document.select("div.chapter-row, a.chapter-link").forEach { el ->
                val chapterTitle = el.select(".chapter-name").text().ifBlank { el.text() }
                val chapterUrl = el.attr("href")
                val scanlationStr = el.select(".timestamp, .date").text()

                // Rows whose href lacks /chapter/ are skipped, including a div row with no href
                // attribute.
                if (chapterUrl.contains("/chapter/")) {
                    // The number is read from "Chapter <digits>" in the title, so "Chapter 12.5"
                    // gives 12.5 and a title with no match gives 0; an empty date text becomes
                    // null.
                    chapters.add(Chapter(
                        title = chapterTitle.trim(),
                        url = if (chapterUrl.startsWith("http")) chapterUrl else "$baseUrl$chapterUrl",
                        date = scanlationStr.ifBlank { null },
                        number = Regex("Chapter\\s+([\\d.]+)").find(chapterTitle)?.groupValues?.get(1)?.toFloat() ?: 0f
                    ))
                }
            }
            chapters
        } catch (e: Exception) {
            Log.e("MangaDex", "Failed to fetch chapters", e)
            emptyList()
        }
    }

    override suspend fun getChapterPages(chapterId: String): List<String> {
        // Takes either a full URL, which is what getChapters stores, or a bare id, which is placed
        // under /chapter/.
        val chapterUrl = if (chapterId.startsWith("http")) chapterId else "$baseUrl/chapter/$chapterId"
        return try {
            val html = scraper.fetchHtml(chapterUrl)
            val document = Jsoup.parse(html)
            val pages = mutableListOf<String>()

            document.select("div.reader-main img, .reader-image-wrapper img").forEach { img ->
                // Lazy-loaded images keep the real address in data-src
                val src = img.attr("data-src").ifBlank { img.attr("src") }
                if (src.isNotBlank()) {
                    pages.add(src)
                }
            }
            pages
        } catch (e: Exception) {
            Log.e("MangaDex", "Failed to fetch chapter pages", e)
            emptyList()
        }
    }
}
