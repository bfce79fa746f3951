package app.alvilia.alvilia.ui

internal class ItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Index must be within items; the key function must return non-null.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
