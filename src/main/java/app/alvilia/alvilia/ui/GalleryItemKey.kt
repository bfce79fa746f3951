/*
 * Turns a key function over index and item into a per-index key lookup by reading the item from
 * items.
 */
package app.alvilia.alvilia.ui

internal class GalleryItemKey(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(index, items[index])
}
