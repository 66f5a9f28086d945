/*
 * Content-type callback for list items that ignores its argument and always returns null.
 */
package eu.zalrero.hidden.ui

object ChatListItemNoType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
