/*
 * Robolectric tests of the main activity's first screen and its Back button, of invite links and
 * codes turning back into a RoomKey, of that key's encryption, and of ChatStore's persistence. The
 * UI test drives ChatViewModel directly and runs the main looper after each step, so the Compose
 * tree reflects the step before it is read.
 */
package eu.zalrero.hidden

import android.app.Application
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun startShowsTheListTitleAndEmptyState() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs the work queued on the paused main looper, so the first composition exists before
        // its texts are read.
        ShadowLooper.idleMainLooper()
        val shown = screenTexts(activity.window.decorView)
        assertTrue(shown.toString(), "Hidden 2.0" in shown)
        assertTrue(shown.toString(), app.getString(R.string.empty_title) in shown)
        // The new-chat screen's top bar leads back to the list through a button described as Back.
        val vm = ViewModelProvider(activity)[ChatViewModel::class.java]
        vm.newChat()
        ShadowLooper.idleMainLooper()
        // single() fails the test unless exactly one node carries the Back description.
        val back = semanticsNodes(activity.window.decorView).single {
            it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf(app.getString(R.string.cd_back))
        }
        // The click action is read from the parent of the described node, not from the node
        // itself.
        back.parent!!.config[SemanticsActions.OnClick].action!!()
        ShadowLooper.idleMainLooper()
        assertEquals(Screen.LIST, vm.state.value.screen)
    }

    @Test
    fun inviteLinkGivesBackTheSameRoom() {
        val key = RoomKey.generate()
        val found = RoomKey.fromCode(inviteLink("wss://chat.example", key.code))
        assertEquals(key.roomId, found?.roomId)
        // A link whose fragment is too short to be a code gives null.
        assertNull(RoomKey.fromCode("https://chat.example/join#short"))
    }

    @Test
    fun roomKeyOpensOnlyItsOwnCiphertextAndIsFoundInText() {
        val key = RoomKey.generate()
        val sealed = key.encrypt("hi")
        // The code is found inside surrounding text.
        assertEquals("hi", RoomKey.fromCode("Join: ${key.code}, soon")?.decrypt(sealed))
        assertNull(RoomKey.generate().decrypt(sealed))
        assertNull(RoomKey.fromCode(key.code.dropLast(1)))
    }

    @Test
    fun firstStartHasNoSavedChatsAndSaveRoundTrips() {
        val store = ChatStore(app)
        // Robolectric gives each test a fresh application, so nothing is saved yet.
        assertEquals(emptyList<SavedChat>(), store.load())
        val chat = SavedChat("ws://127.0.0.1:1", RoomKey.generate().code, "t", true, 5L, "T")
        store.save(listOf(chat))
        // A second ChatStore reads the list, so the round trip goes through storage, not the
        // instance.
        assertEquals(listOf(chat), ChatStore(app).load())
    }
}
