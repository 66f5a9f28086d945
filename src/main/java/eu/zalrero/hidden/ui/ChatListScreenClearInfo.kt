/*
 * Wraps a ChatViewModel as a no-argument callback that calls clearInfo when invoked.
 */
package eu.zalrero.hidden.ui

import eu.zalrero.hidden.ChatViewModel

internal class ChatListScreenClearInfo(private val receiver: ChatViewModel) : () -> Unit {
    override fun invoke() {
        receiver.clearInfo()
    }
}
