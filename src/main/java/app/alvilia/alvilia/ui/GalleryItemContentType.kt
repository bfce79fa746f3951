/*
 * Gives every list index the same content type, null; items[index] still throws when the index is
 * out of range.
 */
package app.alvilia.alvilia.ui

internal class GalleryItemContentType(
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
