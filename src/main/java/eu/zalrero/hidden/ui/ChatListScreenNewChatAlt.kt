/*
 * A second no-argument callback that calls newChat on the wrapped ChatViewModel.
 */
package eu.zalrero.hidden.ui

import eu.zalrero.hidden.ChatViewModel

internal class ChatListScreenNewChatAlt(private val receiver: ChatViewModel) : () -> Unit {
    override fun invoke() {
        receiver.newChat()
    }
}
