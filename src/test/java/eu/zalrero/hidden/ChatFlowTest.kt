package eu.zalrero.hidden

import android.app.Application
import android.app.NotificationManager
import android.os.SystemClock
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import okhttp3.dnsoverhttps.DnsOverHttps
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.StandIns

/** The jobs through ChatViewModel, against the stand-in relay reached as chat.example over DoH. */
@RunWith(RobolectricTestRunner::class)
class ChatFlowTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * In pair(), index 0 is Ann's store and index 1 is Bob's, because created() makes its instance
     * first.
     */
    private val stores = ArrayList<ViewModelStore>()
    private val relay = StandIns.relay

    /** A fresh one stands for another device: no saved chats and no name yet. */
    private fun vm(fresh: Boolean = true): ChatViewModel {
        // commit() writes synchronously, so the instance made below already sees no saved chats
        // and no name. Other settings in hidden_settings stay.
        if (fresh) {
            app.getSharedPreferences("hidden_chats", 0).edit().clear().commit()
            app.getSharedPreferences("hidden_settings", 0).edit().remove("name").commit()
        }
        val store = ViewModelStore().also { stores += it }
        // A new store always yields a new ChatViewModel rather than one cached by another test or
        // side.
        return ViewModelProvider(store, ViewModelProvider.AndroidViewModelFactory(app))[ChatViewModel::class.java]
    }

    @After
    fun clear() = stores.forEach { it.clear() }

    /** Runs the main looper, its clock a step ahead each time, until cond holds (15 s at most). */
    private fun until(stepMs: Long = 50, cond: () -> Boolean) {
        // The deadline is in wall time, while each pass moves the looper clock by stepMs. For
        // example, stepMs 200 gets a 30 s delay due after 150 passes.
        val end = System.nanoTime() + 15_000_000_000
        while (!cond()) {
            assertTrue("timed out", System.nanoTime() < end)
            ShadowLooper.idleMainLooper(stepMs, TimeUnit.MILLISECONDS)
            // Gives the real network threads time to deliver before cond is checked again.
            Thread.sleep(5)
        }
    }

    /**
     * single() throws unless the instance holds exactly one chat, so these helpers suit one chat
     * per side.
     */
    private val ChatViewModel.chat get() = state.value.chats.single()
    private fun str(id: Int, vararg args: Any) = app.getString(id, *args)

    private fun created(title: String = "Plans", ttlSec: Int = 3600): ChatViewModel = vm().apply {
        createRoom("Ann", title, 5, ttlSec)
        until { state.value.chats.firstOrNull()?.status == Status.ONLINE }
    }

    /** Ann's chat with Bob let in; both ONLINE. */
    private fun pair(): Pair<ChatViewModel, ChatViewModel> {
        val a = created()
        val b = vm().apply { joinRoom("Bob", a.chat.code) }
        // The admin approves the first waiting request, which is Bob's.
        until { a.chat.requests.isNotEmpty() }
        a.answerRequest(a.chat.roomId, a.chat.requests[0].requestId, true)
        until { b.state.value.chats.firstOrNull()?.status == Status.ONLINE }
        return a to b
    }

    @Test
    fun createOpensTheChatAsAdminWithTheInviteCode() {
        val a = created()
        val s = a.state.value
        assertTrue(a.chat.isAdmin)
        assertEquals(Screen.CHAT, s.screen)
        // After creating, the invite code is shown for the new room.
        assertEquals(a.chat.roomId, s.showCodeFor)
        assertEquals(a.chat.roomId, RoomKey.fromCode(a.chat.link)?.roomId)
    }

    @Test
    fun joinByCodeAndLinkWithItsToasts() {
        val a = created()
        val b = vm()
        // A blank name is refused before anything is sent.
        b.joinRoom(" ", a.chat.code)
        assertEquals(str(R.string.toast_enter_name), b.state.value.toast)
        b.joinRoom("Bob", "not a code")
        assertEquals(str(R.string.toast_bad_code), b.state.value.toast)
        // With no saved name, a link opens the new-chat screen with the code filled in, rather
        // than joining.
        b.joinFromLink(a.chat.link)
        assertEquals(Screen.NEW, b.state.value.screen)
        assertEquals(a.chat.code, b.state.value.prefillCode)
        assertEquals(str(R.string.toast_enter_name_to_join), b.state.value.toast)
        b.joinRoom("Bob", b.state.value.prefillCode!!)
        until { b.state.value.chats.firstOrNull()?.status == Status.WAITING }
        // The name is saved now, so a link joins at once.
        ChatStore(app).save(emptyList())
        val c = vm(fresh = false).apply { joinFromLink("See " + a.chat.link + " soon") }
        until { c.state.value.chats.firstOrNull()?.status == Status.WAITING }
        // Both joins wait as separate requests under the same name.
        until { a.chat.requests.map { it.name } == listOf("Bob", "Bob") }
    }

    @Test
    fun joinRequestsAllowDenyAndCancel() {
        val (a, b) = pair()
        assertEquals(listOf("Ann", "Bob"), b.chat.members.map { it.name })
        // The Members dialog's row for the admin, as ChatScreen joins it.
        assertEquals("★ Ann (you)", str(R.string.admin_prefix) + "Ann" + str(R.string.you_suffix))
        val c = vm().apply { joinRoom("Cid", a.chat.code) }
        until { a.chat.requests.size == 1 }
        a.answerRequest(a.chat.roomId, a.chat.requests[0].requestId, false)
        // c was still waiting and never learned the title, so the notice names the default chat
        // title.
        until { c.state.value.chats.isEmpty() }
        assertEquals(str(R.string.info_chat_closed, str(R.string.default_chat_title)), c.state.value.info)
        val d = vm().apply { joinRoom("Dee", a.chat.code) }
        until { a.chat.requests.size == 1 && d.chat.status == Status.WAITING }
        d.cancelWaiting(d.chat.roomId)
        // Cancelling removes the chat locally at once; the admin's list empties only after the
        // relay tells it.
        assertTrue(d.state.value.chats.isEmpty())
        until { a.chat.requests.isEmpty() }
    }

    @Test
    fun messagesBothWaysWithUnreadPillsAndPresence() {
        val (a, b) = pair()
        a.openChat(a.chat.roomId)
        a.send("hi Bob")
        // A message shows as unsent until the relay acknowledges it.
        assertFalse(a.chat.messages.last().sent)
        until { a.chat.messages.last().sent }
        until { b.chat.messages.isNotEmpty() }
        assertEquals("Ann" to "hi Bob", b.chat.messages.last().let { it.fromName to it.text })
        // Bob had not opened the chat, so the message counts as unread until openChat sets it to
        // 0.
        assertEquals(1, b.chat.unread)
        b.openChat(b.chat.roomId)
        assertEquals(0, b.chat.unread)
        b.send("hi Ann")
        until { a.chat.messages.last().text == "hi Ann" }
        assertTrue(a.chat.messages.any { it.system && it.text == str(R.string.sys_joined, "Bob") })
        // All that the relay holds (title, names, messages) is ciphertext under the room's key.
        val key = RoomKey.fromCode(a.chat.link)!!
        assertTrue(relay.stored().all { key.decrypt(it) != null })
        // Clearing Bob's store takes his instance away, and Ann then sees him offline.
        stores[1].clear()
        until { a.chat.members.single { it.name == "Bob" }.online == false }
        val c = vm().apply { joinRoom("Cid", a.chat.code) }
        until { a.chat.requests.isNotEmpty() }
        a.answerRequest(a.chat.roomId, a.chat.requests[0].requestId, true)
        until { c.state.value.chats.firstOrNull()?.status == Status.ONLINE }
        c.leaveChat(c.chat.roomId)
        until { a.chat.messages.last().text == str(R.string.sys_left, "Cid") }
    }

    @Test
    fun leaveEndForAllAndExpiry() {
        val (a, b) = pair()
        b.leaveChat(b.chat.roomId)
        // The leaver gets its notice at once, without waiting for the relay.
        assertEquals(str(R.string.info_you_left, "Plans"), b.state.value.info)
        until { a.chat.members.size == 1 }
        val (c, d) = pair()
        c.endForAll(c.chat.roomId)
        assertEquals(str(R.string.info_ended_by_you, "Plans"), c.state.value.info)
        until { d.state.value.chats.isEmpty() }
        assertEquals(str(R.string.info_ended_admin, "Plans"), d.state.value.info)
        // A one-second lifetime lets the relay expire the room within this test.
        val e = created(title = "Brief", ttlSec = 1)
        until { e.state.value.chats.isEmpty() }
        assertEquals(str(R.string.info_expired, "Brief"), e.state.value.info)
    }

    @Test
    fun reconnectResumesTheSameMember() {
        val (a, _) = pair()
        val me = a.chat.myId
        // After the sockets are closed, Ann must come back with the same member id, resumed rather
        // than admitted anew.
        relay.dropAll()
        until { a.chat.status == Status.RECONNECTING }
        until { a.chat.status == Status.ONLINE }
        assertEquals(me, a.chat.myId)
    }

    @Test
    fun savedChatIsRestoredAndResumed() {
        val (a, b) = pair()
        // vm() for Bob cleared the shared hidden_chats after Ann saved hers, so the one entry is
        // Bob's, as a non-admin.
        val saved = ChatStore(app).load().single()
        assertEquals(b.chat.code to false, saved.code to saved.isAdmin)
        val me = b.chat.myId
        stores[1].clear()
        // Not fresh, so this instance restores Bob's saved chat and resumes it.
        val again = vm(fresh = false)
        until { again.state.value.chats.firstOrNull()?.status == Status.ONLINE }
        assertEquals(me, again.chat.myId)
        until { a.chat.members.all { it.online } }
    }

    @Test
    fun messageNotificationUntilTheChatOpensAndTheServiceRuns() {
        val (a, b) = pair()
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        // pair() has started ChatService.
        assertEquals(ChatService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        a.send("ping")
        until { nm.allNotifications.isNotEmpty() }
        b.openChat(b.chat.roomId)
        // Opening the chat removes its notification.
        assertTrue(nm.allNotifications.isEmpty())
    }

    @Test
    fun polishChosenGivesPolishTexts() {
        Lang.set(app, "pl")
        val a = vm()
        // Both the name and the code are bad, and the toast asks for the name, so the name is
        // checked first.
        a.joinRoom("", "x")
        assertEquals("Najpierw wpisz swoje imię", a.state.value.toast)
    }

    @Test
    fun errorCodesBeforeAndAfterJoining() {
        val a = vm().apply { joinRoom("Bob", RoomKey.generate().code) }
        until { a.state.value.chats.isEmpty() }
        assertEquals(str(R.string.err_not_found), a.state.value.info)
        val (admin, b) = pair()
        // Bob is not the admin, so the relay refuses his answer whatever the request id.
        b.answerRequest(b.chat.roomId, "r", true)
        until { b.state.value.toast == str(R.string.err_not_admin) }
        // A saved chat for a room the relay never had gives the chat-gone notice when restored.
        val gone = SavedChat(System.getProperty("hidden.server"),
            RoomKey.generate().code, "t", false, Long.MAX_VALUE / 2, "Old")
        // A saved chat for Ann's live room that the relay does not take as a member gives the
        // not-member notice.
        val stranger = SavedChat(gone.server, admin.chat.code, "wrong", false, Long.MAX_VALUE / 2, "Plans")
        ChatStore(app).save(listOf(gone))
        val c = vm(fresh = false)
        until { c.state.value.chats.isEmpty() }
        assertEquals(str(R.string.info_chat_gone, "Old"), c.state.value.info)
        ChatStore(app).save(listOf(stranger))
        val d = vm(fresh = false)
        until { d.state.value.chats.isEmpty() }
        assertEquals(str(R.string.info_not_member, "Plans"), d.state.value.info)
    }

    @Test
    fun backoffDoublesFromTwoSecondsToThirty() {
        val tries = CopyOnWriteArrayList<Long>()
        MockWebServer().use { down ->
            down.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    // Robolectric's SystemClock follows the looper clock, so these stamps measure
                    // the simulated delays.
                    tries += SystemClock.uptimeMillis()
                    // Every attempt, the WebSocket upgrade included, fails with 503.
                    return MockResponse.Builder().code(503).build()
                }
            }
            down.start(InetAddress.getByName("127.0.0.1"), 0)
            ChatStore(app).save(listOf(SavedChat("ws://127.0.0.1:${down.port}", RoomKey.generate().code, "t", false,
                Long.MAX_VALUE / 2, "")))
            val a = vm(fresh = false)
            // Seven attempts give six gaps. The 200 ms step keeps the number of passes low over
            // the roughly 90 s of simulated waiting.
            until(200) { tries.size == 7 }
            assertEquals(Status.RECONNECTING, a.chat.status)
        }
        val gaps = tries.zipWithNext { x, y -> y - x }
        // Each gap may run up to one second over its expected value. The fifth expected value
        // stays at 30000 where doubling 16000 would give 32000.
        listOf(2000L, 4000, 8000, 16000, 30000, 30000).zip(gaps).forEach { (want, got) ->
            assertTrue("$want ms wanted, $got waited", got in want..want + 1000)
        }
    }

    @Test
    fun secureDnsFallsBackToTheSecondResolverThenFails() {
        // The resolvers keep answers and failures a while; each case, and the next test, begins
        // with them forgotten.
        fun forget() = listOf("google", "cloudflare").forEach { name ->
            val field = SecureDns::class.java.getDeclaredField(name).apply { isAccessible = true }
            (field.get(SecureDns) as DnsOverHttps).cache.evictAll()
        }
        // Caches are emptied before each lookup, so the lookup really asks the resolvers under
        // their current state.
        fun lookup() = forget().let { SecureDns.lookup(StandIns.HOST) }
        try {
            StandIns.doh2.down = true
            // With the second resolver down, the first one answers.
            assertEquals("127.0.0.1", lookup().single().hostAddress)
            StandIns.doh2.down = false
            StandIns.doh1.down = true
            // With the first resolver down, the lookup falls back to the second.
            assertEquals("127.0.0.1", lookup().single().hostAddress)
            StandIns.doh2.down = true
            // With both down, the lookup fails with UnknownHostException.
            assertThrows(UnknownHostException::class.java) { lookup() }
        } finally {
            // Restores both resolvers and empties the caches, so later tests still resolve HOST.
            StandIns.doh1.down = false
            StandIns.doh2.down = false
            forget()
        }
    }
}
