/*
 * Renders one chat row by its index: system messages appear as a centered pill, all others as
 * bubbles. Each instance holds the message list, the group flag and the colors, so the lazy list
 * only has to pass a scope and an index.
 */
package eu.zalrero.hidden.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import eu.zalrero.hidden.ChatMessage

internal class ItemContent(
    private val items: List<ChatMessage>,
    private val group: Boolean,
    private val colors: TgColors,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val msg = items[index]
        if (msg.system) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 6.dp),
                contentAlignment = Alignment.Center,
            ) { SystemPill(msg.text, colors) }
        } else {
            // The second argument is true only in group chats for messages not sent by this user.
            Bubble(msg, group && !msg.mine, colors)
        }
    }
}
