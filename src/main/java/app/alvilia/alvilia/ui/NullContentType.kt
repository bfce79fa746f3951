package app.alvilia.alvilia.ui

// Default content type: no item declares one.
/**
 * Gives every item the same null content type, whatever the item.
 * The item is ignored; every item gets the same null type.
 */
object NullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
