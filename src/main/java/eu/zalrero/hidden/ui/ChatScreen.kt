/*
 * One open chat: the top bar with back, share and the menu, the messages with their intro, the
 * input row, and the invite, members, join-request, leave and end dialogs.
 */
package eu.zalrero.hidden.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import eu.zalrero.hidden.ChatMessage
import eu.zalrero.hidden.ChatSession
import eu.zalrero.hidden.ChatViewModel
import eu.zalrero.hidden.R
import eu.zalrero.hidden.Status
import java.text.DateFormat
import java.util.Date

/**
 * Draws the ChatSession that MainActivity passes in. It also collects vm.state, but only for
 * showCodeFor, which can open the invite dialog from outside this screen. All other dialog flags
 * and the draft text are remember state and reset when the screen leaves composition.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatScreen(chat: ChatSession, vm: ChatViewModel) {
    val s = ChatScreenSingletons
    val colors = tg()
    val context = LocalContext.current
    val state by vm.state.collectAsState()
    var invite by remember { mutableStateOf(false) }
    var menu by remember { mutableStateOf(false) }
    var members by remember { mutableStateOf(false) }
    var leave by remember { mutableStateOf(false) }
    var end by remember { mutableStateOf(false) }
    // The unsent draft lives only here. It is cleared after send and lost when the chat is left.
    var text by remember { mutableStateOf("") }
    val title = chat.title.ifBlank { stringResource(R.string.default_chat_title) }
    // For ONLINE, the formatted member plural is passed as the first argument and the online count
    // as the second. For example, 3 members with 2 online gives the members_count text for 3 plus
    // the number 2.
    val subtitle = when (chat.status) {
        Status.ONLINE -> stringResource(
            R.string.chat_subtitle_online,
            pluralStringResource(R.plurals.members_count, chat.members.size, chat.members.size),
            chat.members.count { it.online }
        )
        Status.CONNECTING -> stringResource(R.string.status_connecting)
        Status.RECONNECTING -> stringResource(R.string.status_reconnecting)
        Status.WAITING -> stringResource(R.string.status_waiting)
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text(title, fontWeight = FontWeight.SemiBold, maxLines = 1)
                        Text(subtitle, style = MaterialTheme.typography.bodySmall, color = Color.White.copy(alpha = 0.7f))
                    }
                },
                navigationIcon = { IconButton(onClick = BackReference(vm), content = s.backIcon) },
                actions = {
                    IconButton(onClick = { invite = true }, content = s.shareIcon)
                    Box {
                        IconButton(onClick = { menu = true }, content = s.moreIcon)
                        DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                            DropdownMenuItem(text = s.inviteLinkText, onClick = { menu = false; invite = true })
                            DropdownMenuItem(text = s.membersText, onClick = { menu = false; members = true })
                            // Only admins see "end for all", while every member can leave.
                            if (chat.isAdmin) DropdownMenuItem(text = s.endForAllText, onClick = { menu = false; end = true })
                            DropdownMenuItem(text = s.leaveMenuText, onClick = { menu = false; leave = true })
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = colors.header, titleContentColor = Color.White,
                    navigationIconContentColor = Color.White, actionIconContentColor = Color.White
                )
            )
        }
    ) { pad ->
        Column(Modifier.padding(pad).fillMaxSize().background(colors.chatBg).imePadding()) {
            val messages = chat.messages
            val listState = rememberLazyListState()
            // This is keyed on messages.size, so it runs when a message is added or removed but
            // not when an existing message changes.
            LaunchedEffect(messages.size) { scrollToLatest(chat, listState) }
            Box(Modifier.weight(1f).fillMaxWidth()) {
                // The placeholder shows only while the chat is not ONLINE and has no messages.
                // Once any message exists, the list is shown even while reconnecting.
                if (chat.status != Status.ONLINE && messages.isEmpty()) {
                    Column(Modifier.align(Alignment.Center).padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(stringResource(R.string.connecting_title), fontWeight = FontWeight.SemiBold, color = colors.text)
                        Text(stringResource(R.string.connecting_text), color = colors.meta, textAlign = TextAlign.Center)
                    }
                } else {
                    LazyColumn(Modifier.fillMaxSize(), state = listState, contentPadding = PaddingValues(8.dp)) {
                        // The intro is the first lazy item, so message i sits at list index i + 1.
                        item { Box(Modifier.fillMaxWidth().padding(8.dp), contentAlignment = Alignment.Center) { SystemPill(stringResource(R.string.chat_intro), colors) } }
                        // The show-names flag is true only when the room has more than two
                        // members. With two members, bubbles carry no sender name.
                        val content = ItemContent(messages, chat.members.size > 2, colors)
                        items(
                            count = messages.size,
                            key = ItemKeyLookup({ it.localId }, messages),
                            contentType = ItemContentTypeLookup(NullContentType, messages),
                        ) { i -> content(this, i) }
                    }
                }
            }
            Row(Modifier.fillMaxWidth().background(colors.inputBg).padding(8.dp).navigationBarsPadding(), verticalAlignment = Alignment.CenterVertically) {
                // The field grows to at most 4 lines, then scrolls inside.
                OutlinedTextField(text, { text = it }, Modifier.weight(1f), placeholder = s.messageHint, maxLines = 4)
                // remember(vm) keeps one send reference across recompositions and builds a new one
                // only if vm changes.
                val send = remember(vm) { SendReference(vm) }
                // The current draft is passed to send, and the field is emptied in the same click.
                IconButton(onClick = { send(text); text = "" }) {
                    Icon(Icons.AutoMirrored.Filled.Send, stringResource(R.string.cd_send), tint = colors.accent)
                }
            }
        }
    }
    // The dialog opens either from the share and menu buttons or when state.showCodeFor equals
    // this room's id. close resets both, because clearing only the local flag would leave the
    // dialog open through showCodeFor.
    if (invite || state.showCodeFor == chat.roomId) {
        val close = { invite = false; vm.clearCode() }
        AlertDialog(
            onDismissRequest = close,
            title = s.inviteTitle,
            text = { Text(stringResource(R.string.invite_text, chat.code, chat.link)) },
            confirmButton = { TextButton(onClick = close, content = s.doneButton) },
            dismissButton = {
                Row {
                    // Shares the link as plain text through the system chooser, wrapped in the
                    // share_text template.
                    TextButton(onClick = {
                        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
                            .putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text, chat.link))
                        context.startActivity(Intent.createChooser(send, context.getString(R.string.share_chooser)))
                    }, content = s.shareButton)
                    // Copies the bare link, using the chat title as the clip label, and confirms
                    // with a toast.
                    TextButton(onClick = {
                        context.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText(title, chat.link))
                        Toast.makeText(context, context.getString(R.string.link_copied), Toast.LENGTH_SHORT).show()
                    }, content = s.copyButton)
                }
            }
        )
    }
    if (members) {
        AlertDialog(
            onDismissRequest = { members = false },
            title = { Text(stringResource(R.string.members_title)) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    for (m in chat.members) {
                        // Each line is built as prefix, name, suffix. Admins get admin_prefix, and
                        // the entry whose id equals chat.myId gets you_suffix.
                        val name = (if (m.admin) stringResource(R.string.admin_prefix) else "") + m.name +
                            (if (m.id == chat.myId) stringResource(R.string.you_suffix) else "")
                        Row {
                            Text(name, Modifier.weight(1f))
                            Text(stringResource(if (m.online) R.string.online else R.string.offline), color = colors.meta)
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { members = false }, content = s.closeButton) }
        )
    }
    // Only the first pending request is shown, and only to admins. onDismissRequest does nothing,
    // so back and outside taps leave the dialog open. It stays until this request is no longer
    // first in chat.requests.
    chat.requests.firstOrNull()?.takeIf { chat.isAdmin }?.let { req ->
        AlertDialog(
            onDismissRequest = {},
            title = s.joinRequestTitle,
            text = { Text(stringResource(R.string.join_request_text, req.name)) },
            confirmButton = { TextButton(onClick = { vm.answerRequest(chat.roomId, req.requestId, true) }, content = s.allowButton) },
            dismissButton = { TextButton(onClick = { vm.answerRequest(chat.roomId, req.requestId, false) }, content = s.denyButton) }
        )
    }
    // The local flag is cleared before leaveChat runs.
    if (leave) {
        AlertDialog(
            onDismissRequest = { leave = false },
            title = s.leaveTitle, text = s.leaveText,
            confirmButton = { TextButton(onClick = { leave = false; vm.leaveChat(chat.roomId) }, content = s.leaveButton) },
            dismissButton = { TextButton(onClick = { leave = false }, content = s.stayButton) }
        )
    }
    // This flag can only be set from the admin-only menu item.
    if (end) {
        AlertDialog(
            onDismissRequest = { end = false },
            title = s.endTitle, text = s.endText,
            confirmButton = { TextButton(onClick = { end = false; vm.endForAll(chat.roomId) }, content = s.endButton) },
            dismissButton = { TextButton(onClick = { end = false }, content = s.cancelButton) }
        )
    }
}

/** One message: mine on the right, others on the left, with name, time and sent mark. */
@Composable
fun Bubble(msg: ChatMessage, showName: Boolean, colors: TgColors) {
    // My messages align to the end and use the mine colour. Others align to the start and use the
    // other colour.
    Box(Modifier.fillMaxWidth().padding(vertical = 2.dp), contentAlignment = if (msg.mine) Alignment.CenterEnd else Alignment.CenterStart) {
        Column(
            Modifier.widthIn(max = 300.dp)
                .background(if (msg.mine) colors.mine else colors.other, RoundedCornerShape(12.dp))
                .padding(horizontal = 10.dp, vertical = 6.dp)
        ) {
            if (showName) {
                // The name colour uses the same hash-and-mask index as the list avatars. Messages
                // without a fromId all share one colour.
                Text(msg.fromName, color = NameColors[((msg.fromId ?: "").hashCode() and 0x7fffffff) % NameColors.size],
                    fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelMedium)
            }
            Text(msg.text, color = colors.text)
            // DateFormat.getTimeInstance uses the JVM's default locale for its short time format.
            val time = DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(msg.ts))
            // The tick is added only to my messages whose sent flag is true.
            Text(if (msg.mine && msg.sent) "$time ✓" else time, Modifier.align(Alignment.End),
                color = if (msg.mine) colors.metaMine else colors.meta, style = MaterialTheme.typography.labelSmall)
        }
    }
}

/** A centred system line (joined, left, the intro) on the pill colour. */
@Composable
fun SystemPill(text: String, colors: TgColors) {
    // White text on the pill colour, centred by the caller's Box.
    Text(text, Modifier.background(colors.pill, RoundedCornerShape(12.dp)).padding(horizontal = 10.dp, vertical = 4.dp),
        color = Color.White, style = MaterialTheme.typography.labelMedium, textAlign = TextAlign.Center)
}
