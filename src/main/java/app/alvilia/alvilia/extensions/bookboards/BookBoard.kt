/*
 * Contract for a book source: search returns entries, a book URL yields its chapters, and a
 * chapter ID yields one string per page.
 */
package app.alvilia.alvilia.extensions.bookboards

interface BookBoard {
    val name: String
    val baseUrl: String

    suspend fun search(query: String, page: Int): List<BookEntry>

    suspend fun getChapters(bookUrl: String): List<Chapter>

    suspend fun getChapterPages(chapterId: String): List<String>
}
