/*
 * Animates the list to the last message index, size - 1; an empty chat does nothing.
 */
package eu.zalrero.hidden.ui

import androidx.compose.foundation.lazy.LazyListState

import eu.zalrero.hidden.ChatSession

internal suspend fun scrollToLatest(chat: ChatSession, listState: LazyListState) {
    if (chat.messages.isNotEmpty()) listState.animateScrollToItem(chat.messages.size - 1)
}
