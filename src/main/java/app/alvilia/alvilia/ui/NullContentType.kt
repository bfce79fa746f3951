package app.alvilia.alvilia.ui

/**
 * Gives every item the same null content type, whatever the item.
 */
object NullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
