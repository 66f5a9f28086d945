/*
 * Wraps a ChatViewModel as a no-argument callback that calls newChat.
 */
package eu.zalrero.hidden.ui

import eu.zalrero.hidden.ChatViewModel

internal class ChatListScreenNewChat(private val receiver: ChatViewModel) : () -> Unit {
    override fun invoke() {
        receiver.newChat()
    }
}
