/*
 * Turns a per-item content-type function into an index-based lookup over items.
 */
package app.alvilia.alvilia.ui

class ItemContentTypeLambda<T>(
    private val contentType: (item: T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
