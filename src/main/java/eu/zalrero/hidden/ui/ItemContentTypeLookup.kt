/*
 * Maps an index to the content type computed for the message there, possibly null.
 */
package eu.zalrero.hidden.ui

import eu.zalrero.hidden.ChatMessage

internal class ItemContentTypeLookup(
    private val contentType: (ChatMessage) -> Any?,
    private val items: List<ChatMessage>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
