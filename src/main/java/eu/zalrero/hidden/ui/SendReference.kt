/*
 * Wraps a ChatViewModel as a function passing text to send().
 */
package eu.zalrero.hidden.ui

import eu.zalrero.hidden.ChatViewModel

internal class SendReference(private val receiver: ChatViewModel) : (String) -> Unit {
    override fun invoke(text: String) = receiver.send(text)
}
