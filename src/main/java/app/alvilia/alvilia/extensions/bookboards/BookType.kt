/*
 * Fixed set of kinds a BookEntry can be tagged with.
 */
package app.alvilia.alvilia.extensions.bookboards

enum class BookType {
    MANGA,
    LIGHT_NOVEL,
    MANHUA,
    MANHWA
}
