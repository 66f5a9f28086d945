/*
 * A singleton function object, so every caller shares one instance.
 */
package eu.zalrero.hidden.ui

// Yields null for every item.
internal object NullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
