package app.alvilia.alvilia.ui

private class BookShelfItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Maps an index to the caller's key for items[index]; the index must be in range.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
