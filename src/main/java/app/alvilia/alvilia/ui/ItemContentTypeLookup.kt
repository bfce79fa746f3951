package app.alvilia.alvilia.ui

/**
 * Turns an index-based content-type lookup into a per-item function.
 */
class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    /**
     * An index outside the items list throws IndexOutOfBoundsException.
     * Index must be within items; a null content type is allowed.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
