package app.alvilia.alvilia.ui

// Default content type: no item declares one.
class NullContentType : (Any) -> Nothing? {
    /**
     * The item is ignored; every item gets the same null type.
     */
    override fun invoke(item: Any) = null
}
