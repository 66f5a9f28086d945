/*
 * Maps an index to the key computed for the message at that position.
 */
package eu.zalrero.hidden.ui

import eu.zalrero.hidden.ChatMessage

internal class ItemKeyLookup(
    private val key: (ChatMessage) -> Any,
    private val items: List<ChatMessage>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
