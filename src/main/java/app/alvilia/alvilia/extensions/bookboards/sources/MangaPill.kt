/*
 * Scrapes the MangaPill website to provide a BookBoard, passing ids rather than URLs between its
 * methods. search turns each result's /manga/ path into an id with '$' in place of '/'.
 * getChapters and getChapterPages turn '$' back into '/' to rebuild the page URLs. Every method
 * returns an empty list on any exception.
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

class MangaPill(private val scraper: ExtensionScraper) : BookBoard {
    override val name = "MangaPill"
    override val baseUrl = "https://mangapill.com"

    override suspend fun search(query: String, page: Int): List<BookEntry> { return try {
        val encoded = URLEncoder.encode(query, "UTF-8")
        val html = scraper.fetchHtml("$baseUrl/search?q=$encoded&page=$page")
        if (html.isBlank()) return emptyList()
        val doc = Jsoup.parse(html)

        doc.select("div.container div.my-3.justify-end > div").mapNotNull {
            // A card with no link returns null, so mapNotNull drops it.
            val href = it.select("a").firstOrNull()?.attr("href") ?: return@mapNotNull null
            // Ids keep the path's slashes as '$'
            val cleanId = href.substringAfter("/manga/").replace("/", "$")
            val title = it.select("div > a > div.mt-3").text().trim()
            // An img without data-src gives an empty cover string.
            val cover = it.select("a img").attr("data-src")

            if (title.isNotEmpty()) BookEntry(title, cleanId, cover, BookType.MANGA) else null
        }
    } catch (e: Exception) {
        Log.e("MangaPill", "Search error: ${e.message}")
        emptyList()
    } }

    override suspend fun getChapters(bookUrl: String): List<Chapter> = try {
        // This undoes the encoding from search, so the id "12$some-title" is fetched from
        // /manga/12/some-title.
        val mangaId = bookUrl.replace("$", "/")
        val doc = Jsoup.parse(scraper.fetchHtml("$baseUrl/manga/$mangaId"))

        // The list is reversed, so the last link on the page comes first.
        doc.select("div#chapters div.grid-cols-1 a").map {
            // Chapter ids take the part after /chapters/ with the same '$' encoding, which
            // getChapterPages decodes.
            val chapterId = it.attr("href").substringAfter("/chapters/").replace("/", "$")
            val title = it.text().trim()
            // Takes the number after "Chapter", so "Chapter 10.5: Extra" gives 10.5; a title
            // without it, such as a oneshot, gives 0.
            val number = Regex("Chapter\\s+([\\d.]+)").find(title)?.groupValues?.get(1)?.toFloat() ?: 0f

            // The date argument is null because no date is read here.
            Chapter(title, chapterId, null, number)
        }.reversed()
    } catch (e: Exception) {
        Log.e("MangaPill", "Chapter error: ${e.message}")
        emptyList()
    }

    override suspend fun getChapterPages(chapterId: String): List<String> = try {
        val pathId = chapterId.replace("$", "/")
        val doc = Jsoup.parse(scraper.fetchHtml("$baseUrl/chapters/$pathId"))

        // Each chapter-page element gives the data-src of its picture image, in page order.
        doc.select("chapter-page").mapNotNull {
            it.select("div picture img").attr("data-src")
        }
    } catch (e: Exception) {
        // Unlike the other methods, this one does not log failures.
        emptyList()
    }
}
