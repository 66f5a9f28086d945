/*
 * Turns a list index into a content type by applying contentType to items[i]; the result may be
 * null.
 */
package eu.zalrero.hidden.ui

import eu.zalrero.hidden.ChatSession

class ChatListItemType(
    private val contentType: (ChatSession) -> Any?,
    private val items: List<ChatSession>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        return contentType(items[i])
    }
}
