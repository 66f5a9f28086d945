/*
 * Holds ready-made composable lambdas as fields of one object, so each is built once and the same
 * instance is handed over on every recomposition instead of a fresh lambda per call. Each lambda
 * reads its string resource only when invoked inside composition, so text follows the current
 * locale and configuration. Lambdas with a RowScope receiver match content slots that run inside a
 * Row, such as a TextButton's; plain ones match title, text, icon and menu-item slots.
 */
package eu.zalrero.hidden.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import eu.zalrero.hidden.R

/**
 * Shared composable lambdas for ChatScreen: icons, menu entries, dialog titles,
 * texts and button labels that depend only on string resources.
 */
internal object ChatScreenSingletons {
    /**
     * Each icon passes a localized content description so screen readers announce it; the
     * auto-mirrored arrow flips for right-to-left layouts.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.cd_back_to_list))
    }
    internal val shareIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Share, stringResource(R.string.cd_share_link))
    }
    internal val moreIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.MoreVert, stringResource(R.string.cd_menu))
    }

    internal val inviteLinkText: @Composable () -> Unit = { Text(stringResource(R.string.menu_invite_link)) }
    internal val membersText: @Composable () -> Unit = { Text(stringResource(R.string.menu_members)) }
    /**
     * This colour literal is repeated for leaveMenuText and endButton, so changing the shade means
     * editing all three places.
     */
    internal val endForAllText: @Composable () -> Unit = { Text(stringResource(R.string.menu_end_for_all), color = Color(0xFFE53935)) }
    internal val leaveMenuText: @Composable () -> Unit = { Text(stringResource(R.string.menu_leave), color = Color(0xFFE53935)) }

    /**
     * The RowScope receiver means these lambdas can only be passed where a Row scope is supplied,
     * not to plain () -> Unit slots.
     */
    internal val shareButton: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.share)) }
    internal val copyButton: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.copy)) }
    internal val doneButton: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.done)) }
    internal val inviteTitle: @Composable () -> Unit = { Text(stringResource(R.string.invite_title)) }

    internal val allowButton: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.allow)) }
    internal val denyButton: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.deny)) }
    internal val joinRequestTitle: @Composable () -> Unit = { Text(stringResource(R.string.join_request_title)) }

    internal val leaveButton: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.leave)) }
    internal val stayButton: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.stay)) }
    internal val leaveTitle: @Composable () -> Unit = { Text(stringResource(R.string.leave_title)) }
    internal val leaveText: @Composable () -> Unit = { Text(stringResource(R.string.leave_text)) }

    internal val endButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.end), color = Color(0xFFE53935))
    }
    internal val cancelButton: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.cancel)) }
    internal val endTitle: @Composable () -> Unit = { Text(stringResource(R.string.end_title)) }
    internal val endText: @Composable () -> Unit = { Text(stringResource(R.string.end_text)) }

    internal val closeButton: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.close)) }

    /**
     * Plain () -> Unit, so it matches slots like a text field's placeholder, which provide no
     * RowScope.
     */
    internal val messageHint: @Composable () -> Unit = { Text(stringResource(R.string.message_hint)) }
}
