/*
 * Builds the screen for starting a chat, with one tab for creating a room and one for joining by
 * invite code. All form values live in local saveable state and go to the view model only when a
 * button is pressed. If the state carries a prefilled code, the screen opens on the join tab with
 * that code filled in. The lifetime chips keep only an index into TtlOptions, and it is turned
 * into seconds when the room is created.
 */
package eu.zalrero.hidden.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.FilterChip
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import eu.zalrero.hidden.ChatViewModel
import eu.zalrero.hidden.R
import eu.zalrero.hidden.UiState

// Chat lifetime choices: label resource to lifetime in seconds.
private val TtlOptions = listOf(
    R.string.ttl_15m to 900,
    R.string.ttl_1h to 3600,
    R.string.ttl_6h to 21600,
    R.string.ttl_1d to 86400,
    R.string.ttl_3d to 259200,
    R.string.ttl_7d to 604800
)

/**
 * Shows the create or join form for the current state and sends the user's choice to the view
 * model through createRoom or joinRoom.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun NewChatScreen(state: UiState, vm: ChatViewModel) {
    val colors = tg()
    // Keyed on prefillCode, so a new prefilled code resets this value: a non-null code such as
    // "abc" selects tab 1 (join), while null selects tab 0 (create).
    var tab by rememberSaveable(state.prefillCode) { mutableIntStateOf(if (state.prefillCode != null) 1 else 0) }
    // Has no key, so only the first state.myName is used; later changes to state.myName do not
    // replace what the user typed.
    var name by rememberSaveable { mutableStateOf(state.myName) }
    var roomName by rememberSaveable { mutableStateOf("") }
    // Shares tab's key, so a new prefilled code replaces any code the user typed.
    var code by rememberSaveable(state.prefillCode) { mutableStateOf(state.prefillCode ?: "") }
    // The stepper buttons below keep this value between 2 and 50.
    var count by rememberSaveable { mutableIntStateOf(2) }      // 2+ participants
    // Index into TtlOptions; index 1 gives 3600 seconds.
    var ttlIndex by rememberSaveable { mutableIntStateOf(1) }   // default 1 hour

    // Screen-local accessibility string (computable plain String for contentDescription).
    val lessText = stringResource(R.string.cd_less)

    // The top bar holds only a navigation button, which calls vm.back.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(onClick = vm::back) { Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.cd_back)) }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = colors.header,
                    navigationIconContentColor = Color.White,
                    titleContentColor = Color.White
                )
            )
        }
    ) { pad ->
        Column(
            Modifier
                .padding(pad)
                .fillMaxSize()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Display name, at most 40 characters.
            OutlinedTextField(name, { if (it.length <= 40) name = it }, Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.your_name)) }, singleLine = true,
                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words))

            // Both forms' values are remembered above this row, so switching tabs keeps what was
            // typed on each tab.
            TabRow(selectedTabIndex = tab) {
                Tab(tab == 0, { tab = 0 }, text = { Text(stringResource(R.string.tab_create)) })
                Tab(tab == 1, { tab = 1 }, text = { Text(stringResource(R.string.tab_join)) })
            }

            // Only the selected form is composed; the name field above is shared by both.
            if (tab == 0) {
                // An edit longer than 40 characters is dropped whole rather than cut short, so
                // pasting 41 characters leaves the old text in place.
                OutlinedTextField(roomName, { if (it.length <= 40) roomName = it }, Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.chat_name_optional)) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences))

                // Participant count: steppers between 2 and 50.
                Text(stringResource(R.string.how_many_people), fontWeight = FontWeight.SemiBold)
                // The minus and plus buttons change count by one, within the range 2 to 50.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Does nothing at 2; the minus glyph carries lessText as its accessibility
                    // description.
                    FilledTonalIconButton(
                        onClick = { if (count > 2) count-- }
                    ) { Text("−", fontSize = 22.sp, modifier = Modifier.semantics { contentDescription = lessText }) }
                    // The fixed 56dp width keeps the buttons in place when the number goes from
                    // one digit to two, for example from 9 to 10.
                    Text("$count", Modifier.width(56.dp), fontSize = 22.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                    FilledTonalIconButton(
                        onClick = { if (count < 50) count++ }
                    ) { Text("+", fontSize = 22.sp) }
                }
                // Shown under the stepper in the muted variant colour and small type.
                Text(stringResource(R.string.more_people_hint), color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall)

                Text(stringResource(R.string.how_long), fontWeight = FontWeight.SemiBold)
                // Lets the chips wrap onto more lines when they don't fit across the width.
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each chip stores only its position i; the seconds paired with the label are
                    // read when the room is created.
                    TtlOptions.forEachIndexed { i, (labelRes, _) ->
                        FilterChip(
                            selected = ttlIndex == i,
                            onClick = { ttlIndex = i },
                            label = { Text(stringResource(labelRes)) }
                        )
                    }
                }

                // Sends the values exactly as typed, without trimming; the lifetime is looked up
                // at click time, for example ttlIndex 3 gives 86400 seconds.
                Button(
                    onClick = {
                        vm.createRoom(
                            name = name,
                            title = roomName,
                            maxMembers = count,
                            ttlSec = TtlOptions[ttlIndex].second
                        )
                    },
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    shape = RoundedCornerShape(12.dp)
                ) { Text(stringResource(R.string.create_chat)) }
            } else {
                // Has no length limit and shows at least two lines; autocorrect is off and the
                // password keyboard type is used, so the keyboard should not change the code as it
                // is entered.
                OutlinedTextField(code, { code = it }, Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.link_or_code)) },
                    placeholder = { Text(stringResource(R.string.paste_link)) },
                    singleLine = false,
                    minLines = 2,
                    keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.None, autoCorrectEnabled = false, keyboardType = KeyboardType.Password))
                // Passes the shared name and the code as typed.
                Button(
                    onClick = { vm.joinRoom(name, code) },
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    shape = RoundedCornerShape(12.dp)
                ) { Text(stringResource(R.string.join)) }
            }

            // Adds 8dp on top of the column's 14dp spacing before the note.
            Spacer(Modifier.height(8.dp))
            // Appears under whichever form is shown, centred in muted small type.
            Text(
                stringResource(R.string.privacy_note),
                Modifier.fillMaxWidth(), color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall, textAlign = TextAlign.Center
            )
        }
    }
}
