package app.alvilia.alvilia.ui

/**
 * Turns an index-based key lookup into a per-item key function.
 */
class ItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    /**
     * An index outside the items list throws IndexOutOfBoundsException.
     * Index must be within items; the key function must return non-null.
     */
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
