/*
 * A content-type function that returns null for every item.
 */
package app.alvilia.alvilia.ui

private object BookShelfNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
