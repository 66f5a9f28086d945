/*
 * Renders one chat list entry by index. It looks up the session, reads the current time from
 * shared state and builds a click handler. Then it draws a ChatRow followed by an indented thin
 * divider.
 */
package eu.zalrero.hidden.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import eu.zalrero.hidden.ChatSession
import eu.zalrero.hidden.ChatViewModel

class ChatListItemContent(
    val items: List<ChatSession>,
    val vm: ChatViewModel,
    val now: MutableLongState,
    val cancelFor: MutableState<ChatSession?>,
) {
    @Composable
    fun LazyItemScope.Content(i: Int) {
        val item = items[i]
        // The handler is rebuilt only when item or vm changes; a different cancelFor alone keeps
        // the earlier captured state.
        val onClick = remember(item, vm) { ChatOpenOrCancel(item, vm, cancelFor) }
        ChatRow(
            chat = item,
            // Reading longValue during composition subscribes this item to now, so each change to the
            // shared clock recomposes the row.
            now = now.longValue,
            onClick = onClick,
        )
        HorizontalDivider(
            modifier = Modifier.padding(start = 76.dp),
            thickness = 0.5.dp,
        )
    }
}
