/*
 * The chat list: a top bar with settings and new chat, the chats as rows (or the empty state),
 * and the info, waiting and settings dialogs. A clock state ticks every 30 s so time left stays
 * current.
 */
package eu.zalrero.hidden.ui

import android.app.Activity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import eu.zalrero.hidden.ChatSession
import eu.zalrero.hidden.ChatViewModel
import eu.zalrero.hidden.Lang
import eu.zalrero.hidden.R
import eu.zalrero.hidden.Status
import eu.zalrero.hidden.UiState
import kotlinx.coroutines.delay

/**
 * This list is indexed in step with Lang.tags. Index 0 is null for the empty (system) tag, whose
 * label comes from langSystemText instead. A tag added to Lang.tags needs an entry at the same
 * index here, or LangNames[i] fails.
 */
private val LangNames = listOf(null, R.string.lang_en, R.string.lang_pl, R.string.lang_uk)

/**
 * Reads the chats from state.chats and sends every action to vm. The dialog flags are local
 * remember state, except the info dialog, which follows state.info from the ViewModel.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatListScreen(state: UiState, vm: ChatViewModel) {
    val s = ChatListScreenSingletons
    val colors = tg()
    val context = LocalContext.current
    // ChatRow receives this value as now, so every row's time left is recomputed together whenever
    // it changes. The first value is taken when the list first enters composition.
    val now = remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Keyed on Unit, the loop lives as long as the list is composed and is cancelled with it. The
    // delay comes first, so the first refresh happens 30 s after the screen appears.
    LaunchedEffect(Unit) {
        while (true) { delay(30_000); now.longValue = System.currentTimeMillis() }
    }
    // Holds the chat whose cancel-waiting dialog is open, and null when none is open. It is passed
    // into each row's content so that a row can set it.
    val cancelFor = remember { mutableStateOf<ChatSession?>(null) }
    // This is plain remember, not saved state, so an open settings dialog is gone after the
    // activity is recreated.
    var settings by remember { mutableStateOf(false) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = s.titleRow,
                actions = {
                    IconButton(onClick = { settings = true }, content = s.settingsIcon)
                    IconButton(onClick = ChatListScreenNewChat(vm), content = s.newChatIcon)
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = colors.header, titleContentColor = Color.White, actionIconContentColor = Color.White
                )
            )
        }
    ) { pad ->
        val items = state.chats
        if (items.isEmpty()) {
            Column(
                Modifier.padding(pad).fillMaxSize().padding(32.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(stringResource(R.string.empty_title), style = MaterialTheme.typography.titleLarge)
                Text(stringResource(R.string.empty_text), Modifier.padding(vertical = 12.dp), textAlign = TextAlign.Center)
                Button(onClick = ChatListScreenNewChatAlt(vm), content = s.newChatButton)
            }
        } else {
            // The key lambda picks roomId, so each room keeps its own row identity as chats are
            // added, removed or reordered.
            LazyColumn(Modifier.padding(pad).fillMaxSize()) {
                items(
                    count = items.size,
                    key = ChatListItemKey({ it.roomId }, items),
                    contentType = ChatListItemType(ChatListItemNoType, items),
                ) { i -> with(ChatListItemContent(items, vm, now, cancelFor)) { Content(i) } }
            }
        }
    }
    // OK and tapping outside both go through the same ChatListScreenClearInfo(vm) action.
    state.info?.let { info ->
        AlertDialog(
            onDismissRequest = ChatListScreenClearInfo(vm),
            confirmButton = { TextButton(onClick = ChatListScreenClearInfo(vm), content = s.okButton) },
            text = { Text(info) }
        )
    }
    // Wait only closes the dialog and leaves the request pending. Cancel closes it and then calls
    // cancelWaiting with this room's id.
    cancelFor.value?.let { chat ->
        AlertDialog(
            onDismissRequest = { cancelFor.value = null },
            title = { Text(stringResource(R.string.waiting_title)) },
            text = { Text(stringResource(R.string.waiting_text)) },
            confirmButton = { TextButton(onClick = { cancelFor.value = null }, content = s.waitButton) },
            dismissButton = {
                TextButton(onClick = { cancelFor.value = null; vm.cancelWaiting(chat.roomId) }, content = s.cancelWaitingButton)
            }
        )
    }
    if (settings) {
        // This remember sits inside if (settings), so it is dropped when the dialog closes. choice
        // starts again from the stored tag each time the dialog opens.
        var choice by remember { mutableStateOf(Lang.get(context)) }
        // Save writes the tag and recreates the activity only if the choice differs from the
        // stored one. recreate() runs attachBaseContext again, so Lang.localized applies the new
        // tag. If the context is not an Activity, nothing is recreated.
        AlertDialog(
            onDismissRequest = { settings = false },
            title = s.settingsTitle,
            text = {
                Column {
                    Text(stringResource(R.string.language), fontWeight = FontWeight.SemiBold)
                    Lang.tags.forEachIndexed { i, tag ->
                        Row(
                            Modifier.fillMaxWidth().clickable { choice = tag },
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            RadioButton(selected = choice == tag, onClick = { choice = tag })
                            // A null entry at index 0 falls through to langSystemText.
                            LangNames[i]?.let { Text(stringResource(it)) } ?: s.langSystemText()
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    settings = false
                    if (choice != Lang.get(context)) { Lang.set(context, choice); (context as? Activity)?.recreate() }
                }, content = s.saveButton)
            },
            dismissButton = { TextButton(onClick = { settings = false }, content = s.cancelButton) }
        )
    }
}

/** One chat in the list: title, status or last message, unread count and time left. */
@Composable
fun ChatRow(chat: ChatSession, now: Long, onClick: () -> Unit) {
    val colors = tg()
    // A blank title, including one made only of spaces, falls back to the default chat title, here
    // and for the avatar letter.
    val title = chat.title.ifBlank { stringResource(R.string.default_chat_title) }
    val last = chat.messages.lastOrNull()
    // The order of the cases matters. WAITING and RECONNECTING override any last message, while
    // CONNECTING and ONLINE show the last message, or the empty text if there is none.
    val preview = when {
        chat.status == Status.WAITING -> stringResource(R.string.preview_waiting)
        chat.status == Status.RECONNECTING -> stringResource(R.string.preview_reconnecting)
        last == null -> stringResource(R.string.preview_empty)
        last.mine -> stringResource(R.string.preview_you, last.text)
        else -> last.text
    }
    // Only states other than ONLINE get a status line under the title.
    val status = when (chat.status) {
        Status.CONNECTING -> stringResource(R.string.status_connecting)
        Status.RECONNECTING -> stringResource(R.string.status_reconnecting)
        Status.WAITING -> stringResource(R.string.status_waiting)
        Status.ONLINE -> null
    }
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The avatar colour comes from roomId's hash. The mask 0x7fffffff clears the sign bit so
        // that a negative hash still gives a valid index. For example, -7 becomes 2147483641, and
        // with 8 colours 2147483641 % 8 = 1. String.hashCode is fixed by Java, so a room keeps its
        // colour between runs.
        Box(Modifier.size(52.dp).background(NameColors[(chat.roomId.hashCode() and 0x7fffffff) % NameColors.size], CircleShape),
            contentAlignment = Alignment.Center) {
            Text(title.take(1).uppercase(), color = Color.White, fontWeight = FontWeight.Bold)
        }
        Column(Modifier.weight(1f).padding(start = 12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(title, Modifier.weight(1f), fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Rows whose expiresAt is 0 or less show no time.
                timeLeft(chat.expiresAt, now)?.let { Text(it, color = colors.meta, style = MaterialTheme.typography.bodySmall) }
            }
            status?.let { Text(it, color = colors.accent, style = MaterialTheme.typography.bodySmall) }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(preview, Modifier.weight(1f), color = colors.meta, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // The badge appears only for a positive unread count.
                if (chat.unread > 0) {
                    Text("${chat.unread}", Modifier.background(colors.accent, CircleShape).padding(horizontal = 8.dp, vertical = 2.dp),
                        color = Color.White, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}

@Composable
private fun timeLeft(expiresAt: Long, now: Long): String? {
    if (expiresAt <= 0) return null
    // Division rounds toward zero, so 119 999 ms left is 1 minute. A passed expiry such as -120
    // 000 ms gives -2, which is clamped to 0.
    val min = maxOf(0L, (expiresAt - now) / 60_000).toInt()
    return when {
        min < 60 -> stringResource(R.string.time_minutes, min)
        min < 24 * 60 -> stringResource(R.string.time_hours_minutes, min / 60, min % 60)
        else -> stringResource(R.string.time_days_hours, min / (24 * 60), min / 60 % 24)
    }
}
