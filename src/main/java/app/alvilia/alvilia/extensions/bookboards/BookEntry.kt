/*
 * One book search result; cover, rating and author may be null, and rating and author default to
 * null.
 */
package app.alvilia.alvilia.extensions.bookboards

data class BookEntry(
    val title: String,
    val url: String,
    val coverUrl: String?,
    val type: BookType,
    val rating: String? = null,
    val author: String? = null
)
