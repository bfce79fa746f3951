/*
 * Maps a shelf index to whatever content type the caller's function gives items[index].
 */
package app.alvilia.alvilia.ui

private class BookShelfItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
