/*
 * Turns a list index into an item key by applying key to items[i]; an out-of-range index throws.
 */
package eu.zalrero.hidden.ui

import eu.zalrero.hidden.ChatSession

class ChatListItemKey(
    private val key: (ChatSession) -> Any,
    private val items: List<ChatSession>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any {
        return key(items[i])
    }
}
