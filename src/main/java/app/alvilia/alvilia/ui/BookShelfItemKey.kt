package app.alvilia.alvilia.ui

private class BookShelfItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Maps an index to the caller's key for items[p1]; the index must be in range.
     */
    override fun invoke(p1: Int): Any? = key(items[p1])
}
