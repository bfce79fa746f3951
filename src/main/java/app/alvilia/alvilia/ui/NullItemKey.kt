/*
 * Key function that ignores its argument and always returns null.
 */
package app.alvilia.alvilia.ui

internal object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? = null
}
