package app.alvilia.alvilia.ui

internal class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Index must be within items; a null content type is allowed.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
