/*
 * Click handler for a chat row: it either stores the chat in shared state for a cancellation
 * prompt or asks the view model to open it by room id.
 */
package eu.zalrero.hidden.ui

import androidx.compose.runtime.MutableState

import eu.zalrero.hidden.ChatSession
import eu.zalrero.hidden.ChatViewModel
import eu.zalrero.hidden.Status

internal class ChatOpenOrCancel(
    private val chat: ChatSession,
    private val vm: ChatViewModel,
    private val cancelFor: MutableState<ChatSession?>,
) : () -> Unit {
    override fun invoke() {
        // Chats that are still waiting for a peer offer cancellation instead of opening
        if (chat.status == Status.WAITING || (chat.status == Status.CONNECTING && chat.myId == null)) cancelFor.value = chat
        else vm.openChat(chat.roomId)
    }
}
