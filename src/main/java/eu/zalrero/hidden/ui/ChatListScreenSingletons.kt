/*
 * Holds ready-made composable pieces for the chat list screen: the top bar title, icons for the
 * settings and new-chat actions, and text labels. Each one is a val in a single object, so every
 * caller gets the same lambda instance. The ones with a RowScope receiver fit slots that lay their
 * content out in a row, such as Material3 button content. Labels come from string resources and
 * follow the current locale, except for two literal strings.
 */
package eu.zalrero.hidden.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import eu.zalrero.hidden.R

// Shared, state-free composable lambdas used by the chat list screen.
internal object ChatListScreenSingletons {
    // Top bar title: lock icon followed by the app name.
    val titleRow: @Composable () -> Unit = {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The null description keeps the icon out of accessibility output, because the text
            // beside it already carries the meaning.
            Icon(Icons.Filled.Lock, contentDescription = null, modifier = Modifier.size(20.dp))
            Spacer(Modifier.width(8.dp))
            // This is literal text, so it stays the same in every locale.
            Text("Hidden 2.0", fontWeight = FontWeight.SemiBold)
        }
    }
    /**
     * Icon-only actions take their accessibility label from string resources, which are resolved
     * in the current locale at composition time.
     */
    val settingsIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Settings, contentDescription = stringResource(R.string.settings))
    }
    val newChatIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Edit, contentDescription = stringResource(R.string.new_chat))
    }
    /**
     * This label is literal, unlike the other button labels, which come from resources.
     */
    val okButton: @Composable RowScope.() -> Unit = {
        Text("OK")
    }
    val waitButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.wait))
    }
    val cancelWaitingButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }
    val saveButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.save))
    }
    /**
     * This shows the same label as cancelWaitingButton but is kept as a separate instance.
     */
    val cancelButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }
    val settingsTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.settings))
    }
    val langSystemText: @Composable () -> Unit = {
        Text(stringResource(R.string.lang_system))
    }
    val newChatButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.new_chat))
    }
}
