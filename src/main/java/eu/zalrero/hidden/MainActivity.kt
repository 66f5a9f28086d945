/*
 * The launcher: shows the screen that UiState names inside HiddenTheme, turns UiState's toast into
 * an Android Toast, and hands invite links (VIEW intents) to the ViewModel. Its resources follow
 * Lang, and it is recreated when the language is saved.
 */
package eu.zalrero.hidden

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import eu.zalrero.hidden.ui.ChatListScreen
import eu.zalrero.hidden.ui.ChatScreen
import eu.zalrero.hidden.ui.HiddenTheme
import eu.zalrero.hidden.ui.NewChatScreen

/**
 * The screen to show, the toast text and all chat data come from vm.state. This activity only maps
 * them onto Compose screens and Android calls, and passes user actions and links back to the
 * ViewModel.
 */
class MainActivity : ComponentActivity() {
    /**
     * viewModels() keeps the same ChatViewModel when the activity is recreated, for example by
     * rotation or by recreate() after a language change. Open chats and the current screen
     * therefore survive the rebuild.
     */
    private val vm: ChatViewModel by viewModels()

    /**
     * The locale has to be set here, before onCreate, because the activity's resources come from
     * its base context. When the stored tag is empty, Lang.localized hands back newBase unchanged
     * and the device language applies.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Lang.localized(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // savedInstanceState is null only on a fresh start, so the launching link is handled once.
        // After a recreate the same intent is still attached, and without this check it would be
        // joined again.
        if (savedInstanceState == null) handleLink(intent)
        // POST_NOTIFICATIONS is a runtime permission only from API 33. It is requested on a fresh
        // start only, and the result is not read in this class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && savedInstanceState == null) {
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
        }
        setContent {
            HiddenTheme {
                val state by vm.state.collectAsState()
                // The effect restarts whenever state.toast changes, and a null value shows
                // nothing. After a text is shown it is handed back through vm.clearToast().
                LaunchedEffect(state.toast) {
                    state.toast?.let {
                        Toast.makeText(this@MainActivity, it, Toast.LENGTH_SHORT).show()
                        vm.clearToast()
                    }
                }
                // On the list screen the handler is disabled, so system back leaves the activity
                // as usual. On NEW and CHAT, back goes to vm.back().
                BackHandler(enabled = state.screen != Screen.LIST) { vm.back() }
                when (state.screen) {
                    Screen.LIST -> ChatListScreen(state, vm)
                    Screen.NEW -> NewChatScreen(state, vm)
                    // If the state says CHAT but openChat is null, the list is drawn instead of an
                    // empty screen.
                    Screen.CHAT -> state.openChat?.let { ChatScreen(it, vm) } ?: ChatListScreen(state, vm)
                }
            }
        }
    }

    /**
     * Intents that reach an existing instance arrive here instead of in onCreate. One example is
     * the notification tap, which uses FLAG_ACTIVITY_SINGLE_TOP.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleLink(intent)
    }

    /**
     * Only ACTION_VIEW intents that carry a data string are passed on. The notification's tap
     * intent sets no action, so it only brings the activity forward.
     */
    private fun handleLink(intent: Intent?) {
        if (intent?.action == Intent.ACTION_VIEW) intent.dataString?.let { vm.joinFromLink(it) }
    }
}
