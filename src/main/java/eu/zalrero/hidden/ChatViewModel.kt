/*
 * Keeps every chat room the app is in as one Conn per room, keyed by room id, and exposes them to
 * the UI as a single UiState flow. Rooms come from three paths: saved chats restored in init,
 * createRoom and joinRoom. Each path builds a Conn and a ChatSession, registers them through
 * addConn and then calls connect. On open, a Conn sends resume when it holds a token and its
 * create or join command otherwise. Server events arrive on ChatClient callbacks, onMain moves
 * them to the main thread, and handle turns them into ChatSession updates. Leaving, ending, expiry
 * and fatal errors all go through remove, which closes the client, wipes the key, saves the
 * remaining rooms and stops ChatService once no room is left.
 */
package eu.zalrero.hidden

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.viewModelScope
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONObject

class ChatViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Holds only the user's display name under "name", so a later join can skip asking for it.
     */
    private val prefs = app.getSharedPreferences("hidden_settings", Context.MODE_PRIVATE)
    private val store = ChatStore(app)
    /**
     * The live connections, keyed by roomId. Membership here decides whether a room counts as
     * joined, and updateService turns ChatService on or off by whether this map is empty.
     */
    private val conns = LinkedHashMap<String, Conn>()
    /**
     * Records whether ChatService was last started or stopped, so updateService calls start and
     * stop only on a change.
     */
    private var serviceOn = false

    private val _state = MutableStateFlow(
        UiState(
            serverUrl = System.getProperty("hidden.server", "wss://chat.example"),
            myName = prefs.getString("name", "") ?: "",
        )
    )
    val state: StateFlow<UiState> = _state.asStateFlow()

    init {
        // Восстанавливаем сохранённые чаты.
        for (sc in store.load()) {
            // A saved code that RoomKey.fromCode rejects is skipped, and that chat is not
            // restored.
            val key = RoomKey.fromCode(sc.code) ?: continue
            val conn = Conn(
                key = key, server = sc.server, token = sc.token,
                isAdmin = sc.isAdmin, title = sc.title,
                expiresAt = sc.expiresAt
            )
            addConn(conn, ChatSession(
                roomId = key.roomId, code = key.code, link = inviteLink(sc.server, key.code),
                title = sc.title, isAdmin = sc.isAdmin, expiresAt = sc.expiresAt
            ))
            // The restored Conn already holds a token, so onOpen will send resume rather than a
            // create or join command.
            conn.connect()
        }
        updateService()

        // Локальная страховка: не ждём сервер с истечением срока.
        viewModelScope.launch {
            // Checks every 15 s for as long as viewModelScope lives. This ends expired rooms even
            // when the server never sends "ended" or the connection is down.
            while (true) {
                delay(15_000)
                val now = System.currentTimeMillis()
                // An expiresAt of 0 means the expiry is not yet known and falls outside 1..now.
                // The filter copies the list first, because remove changes conns during the loop.
                for (conn in conns.values.filter { it.expiresAt in 1..now }) {
                    remove(conn, str(R.string.info_expired, titleOf(conn.title)))
                }
            }
        }
    }

    // ---- навигация ----

    fun newChat() = _state.update { it.copy(screen = Screen.NEW, prefillCode = null, info = null) }

    fun joinFromLink(link: String) {
        val key = RoomKey.fromCode(link)
        if (key == null) { toast(str(R.string.toast_bad_link)); return }
        // The key parsed here only serves the lookup. joinRoom parses the code again into its own
        // key, so this one is wiped on every path.
        if (conns.containsKey(key.roomId)) {
            // уже состоим в комнате — стираем ключ и сразу открываем существующий диалог.
            key.wipe()
            openChat(key.roomId)
            return
        }
        val name = _state.value.myName
        if (name.isNotBlank()) joinRoom(name, key.code)
        else {
            // Without a saved name, the NEW screen opens with the code prefilled in prefillCode, and
            // the join waits for the user to enter a name.
            _state.update { it.copy(screen = Screen.NEW, info = null, prefillCode = key.code) }
            toast(str(R.string.toast_enter_name_to_join))
        }
        key.wipe()
    }

    fun back() = _state.update { it.copy(screen = Screen.LIST, openRoomId = null) }

    fun openChat(roomId: String) {
        if (!conns.containsKey(roomId)) return
        // Clears any message or join-request notification for this room once the user looks at it.
        Notifier.cancel(getApplication(), roomId)
        _state.update { s ->
            s.copy(
                screen = Screen.CHAT,
                openRoomId = roomId,
                chats = s.chats.map { if (it.roomId == roomId) it.copy(unread = 0) else it },
                info = null
            )
        }
    }

    // ---- вход в комнату ----

    fun createRoom(name: String, title: String, maxMembers: Int, ttlSec: Int) {
        // Kotlin's inline ifEmpty lets the return inside run leave createRoom itself, so a blank
        // name only shows a toast.
        val myName = name.trim().ifEmpty { run { toast(str(R.string.toast_enter_name)); return } }
        rememberName(myName)
        val chatTitle = title.trim()
        val key = RoomKey.generate()
        val create = JSONObject().apply {
            put("t", "create")
            put("roomId", key.roomId)
            put("maxMembers", maxMembers)
            put("ttlSec", ttlSec)
            // The name and title go to the server only as key.encrypt output, and the title is
            // omitted entirely when blank.
            put("name", key.encrypt(myName))
            if (chatTitle.isNotEmpty()) put("title", key.encrypt(chatTitle))
        }
        val conn = Conn(
            key = key, server = _state.value.serverUrl, isAdmin = true,
            title = chatTitle, firstCmd = create
        )
        // Both flags are consumed once, on the first "joined" event: the creator is taken into the
        // chat and shown the invite code.
        conn.autoOpen = true
        conn.showCodeOnJoin = true
        addConn(conn, ChatSession(
            roomId = key.roomId, code = key.code, link = inviteLink(conn.server, key.code),
            title = chatTitle, isAdmin = true
        ))
        // The list screen shows the room in its connecting state until "joined" arrives and
        // autoOpen switches to the chat.
        _state.update { it.copy(screen = Screen.LIST) }
        conn.connect()
        updateService()
    }

    fun joinRoom(name: String, code: String) {
        val myName = name.trim().ifEmpty { run { toast(str(R.string.toast_enter_name)); return } }
        val key = RoomKey.fromCode(code) ?: run { toast(str(R.string.toast_bad_code)); return }
        rememberName(myName)
        _state.update { it.copy(prefillCode = null) }
        // Joining a room already in conns only opens it, so no second Conn is created for the same
        // roomId.
        if (conns.containsKey(key.roomId)) { openChat(key.roomId); return }
        val join = JSONObject().apply {
            put("t", "join")
            put("roomId", key.roomId)
            put("name", key.encrypt(myName))
        }
        // A joiner starts as non-admin with no title. Both values are filled in from the "joined"
        // event.
        val conn = Conn(key = key, server = _state.value.serverUrl, firstCmd = join)
        conn.autoOpen = true
        addConn(conn, ChatSession(
            roomId = key.roomId, code = key.code, link = inviteLink(conn.server, key.code)
        ))
        _state.update { it.copy(screen = Screen.LIST) }
        conn.connect()
        updateService()
    }

    // ---- действия в чате ----

    fun send(text: String) {
        val roomId = _state.value.openRoomId ?: return
        conns[roomId]?.sendText(text)
    }

    fun answerRequest(roomId: String, requestId: String, allow: Boolean) {
        val conn = conns[roomId]
        // The approve command is dropped when the client is down, yet the request leaves the local
        // list either way.
        conn?.command(JSONObject().put("t", "approve").put("requestId", requestId).put("allow", allow))
        updateChat(roomId) { it.copy(requests = it.requests.filter { r -> r.requestId != requestId }) }
    }

    /** Выход из чата; админ при этом завершает чат для всех. */
    fun leaveChat(roomId: String) {
        val conn = conns[roomId] ?: return
        // An admin cannot leave quietly. Leaving as admin ends the chat for every member.
        if (conn.isAdmin) {
            endForAll(roomId)
        } else {
            conn.command(JSONObject().put("t", "leave"))
            remove(conn, str(R.string.info_you_left, titleOf(conn.title)))
        }
    }

    /** Завершает чат для всех участников. */
    fun endForAll(roomId: String) {
        val conn = conns[roomId] ?: return
        conn.command(JSONObject().put("t", "end"))
        remove(conn, str(R.string.info_ended_by_you, titleOf(conn.title)))
    }

    /** Отмена ожидания согласования — тихо, без сообщения о выходе. */
    fun cancelWaiting(roomId: String) {
        val conn = conns[roomId] ?: return
        conn.command(JSONObject().put("t", "leave"))
        // A null info keeps whatever info message the state already shows, so cancelling adds no
        // message of its own.
        remove(conn, null)
    }

    // ---- промежуточные диалоги ----

    fun showCode(roomId: String) = _state.update { it.copy(showCodeFor = roomId) }
    fun clearCode() = _state.update { it.copy(showCodeFor = null) }
    fun clearInfo() = _state.update { it.copy(info = null) }
    fun clearToast() = _state.update { it.copy(toast = null) }

    override fun onCleared() {
        // Only closes the clients, without calling remove, so saved chats stay in the store and
        // are restored by the next init.
        conns.values.forEach { it.closeQuietly() }
        ChatService.stop(getApplication())
        serviceOn = false
        super.onCleared()
    }

    // ---- внутреннее ----

    private inner class Conn(
        val key: RoomKey,
        val server: String,
        var token: String? = null,
        var isAdmin: Boolean = false,
        var title: String = "",
        var expiresAt: Long = 0L,
        var firstCmd: JSONObject? = null
    ) : ChatClient.Listener {

        /**
         * Computed once from the key, before remove can wipe the key.
         */
        val roomId = key.roomId

        var autoOpen = false
        var showCodeOnJoin = false
        var client: ChatClient? = null
        /**
         * Set only by remove. Once true, connect, scheduled retries and every queued callback do
         * nothing.
         */
        var done = false
        private var names: Map<String, String> = emptyMap() // memberId → имя
        private var myId: String? = null
        /**
         * Counts consecutive reconnect attempts for the backoff. It is reset to 0 on each
         * successful "joined".
         */
        private var retry = 0
        private var retryJob: Job? = null

        fun connect() {
            if (done) return
            // A pending retry is cancelled and the old client closed before the new one is made.
            // Late callbacks from the old client then fail the source === client check in onMain.
            retryJob?.cancel()
            client?.close()
            updateChat(roomId) {
                // RECONNECTING is shown only when a joined room is retrying. A first attempt, or a
                // room never joined, shows CONNECTING.
                it.copy(status = if (token != null && retry > 0) Status.RECONNECTING else Status.CONNECTING)
            }
            client = ChatClient(server, this)
        }

        fun closeQuietly() {
            retryJob?.cancel()
            client?.close()
            client = null
        }

        fun command(obj: JSONObject) {
            client?.send(obj)
        }

        fun sendText(text: String) {
            val clean = text.trim()
            if (clean.isEmpty()) return
            val cli = client
            val status = _state.value.chats.firstOrNull { it.roomId == roomId }?.status
            // Sending needs both a client and an ONLINE status. A RECONNECTING or WAITING room
            // only gets a toast.
            if (cli == null || status != Status.ONLINE) { toast(str(R.string.toast_no_connection)); return }
            // The random localId travels with the ciphertext, so the server's "sent" reply can be
            // matched to this pending message.
            val localId = UUID.randomUUID().toString()
            val plain = JSONObject().put("type", "text").put("text", clean).toString()
            val ok = cli.send(
                JSONObject()
                    .put("t", "msg")
                    .put("c", key.encrypt(plain))
                    .put("localId", localId)
            )
            if (!ok) { toast(str(R.string.toast_send_failed)); return }
            // The message is shown at once as mine with sent = false, before the server confirms
            // it.
            updateChat(roomId) {
                it.copy(messages = it.messages + ChatMessage(
                    localId = localId, fromId = myId, fromName = _state.value.myName,
                    text = clean, ts = System.currentTimeMillis(), mine = true, sent = false
                ))
            }
        }

        // Колбэки подключения выполняем в главном потоке и отбрасываем
        // события от уже заменённого подключения.
        private fun onMain(source: ChatClient, block: () -> Unit) {
            viewModelScope.launch(Dispatchers.Main) {
                // Events are dropped once the room is removed, and also when they come from a
                // client that connect has already replaced.
                if (!done && source === client) block()
            }
        }

        override fun onOpen(source: ChatClient) = onMain(source) {
            val tk = token
            if (tk != null) {
                // A known token resumes the membership. Without one, the stored create or join
                // command is sent instead.
                source.send(JSONObject().put("t", "resume").put("roomId", roomId).put("token", tk))
            } else {
                firstCmd?.let { source.send(it) }
            }
        }

        override fun onClosed(source: ChatClient, failure: Boolean, reason: String, code: Int) =
            onMain(source) {
                client = null
                // With no token the room was never joined, so it is removed with the failure
                // reason instead of retrying.
                if (token == null) {
                    // Так и не вошли в комнату — переподключаться некуда, сообщаем о причине.
                    val text = if (failure) str(R.string.info_connect_failed, reason) else str(R.string.info_connection_closed)
                    remove(this, text)
                } else {
                    val now = System.currentTimeMillis()
                    // A room whose known expiry has passed is removed rather than reconnected.
                    if (expiresAt in 1..now) {
                        remove(this, str(R.string.info_expired, titleOf(title)))
                    } else {
                        scheduleReconnect()
                    }
                }
            }

        private fun scheduleReconnect() {
            // The backoff doubles from 2 s and caps at 30 s. Retry 0 waits 2000 ms, retry 1 waits
            // 4000, retry 3 waits 16000, and retry 4 or more would give 32000, which is capped to
            // 30000.
            val delay = minOf(30_000L, 2_000L shl minOf(retry++, 4))
            updateChat(roomId) {
                // While retrying, every member is marked offline, because presence is unknown
                // until the next "joined".
                it.copy(status = Status.RECONNECTING, members = it.members.map { m -> m.copy(online = false) })
            }
            retryJob = viewModelScope.launch {
                delay(delay)
                if (!done) connect()
            }
        }

        override fun onEvent(source: ChatClient, event: JSONObject) = onMain(source) { handle(event) }

        private fun decryptName(enc: String?): String =
            enc?.let { key.decrypt(it) } ?: str(R.string.unknown_name)

        private fun handle(e: JSONObject) {
            when (e.optString("t")) {
                "joined" -> {
                    val tk = e.optString("token")
                    // An empty token means the room could never be resumed after a drop, so the
                    // connection is given up with the outdated-server message.
                    if (tk.isEmpty()) {
                        // Сервер без токенов: resume не поддерживается — старый сервер.
                        remove(this, str(R.string.info_server_outdated))
                        return
                    }
                    retry = 0
                    // The create or join command is cleared because the token now exists. A later
                    // reconnect resumes instead of creating the room again.
                    firstCmd = null
                    token = tk
                    isAdmin = e.optBoolean("isAdmin")
                    myId = e.getString("memberId")
                    // Часы устройства могут врать — поправляем время сервера на
                    // разницу часов и дальше считаем остаток по местному времени.
                    val skew = e.optLong("now", System.currentTimeMillis()) - System.currentTimeMillis()
                    expiresAt = e.optLong("expiresAt") - skew
                    if (!e.isNull("title")) {
                        // A title that key.decrypt cannot read leaves the current title unchanged.
                        key.decrypt(e.getString("title"))?.let { title = it }
                    }
                    val nm = e.optJSONObject("names")
                    val nameMap = HashMap<String, String>()
                    if (nm != null) {
                        val it = nm.keys()
                        while (it.hasNext()) { val k = it.next(); nameMap[k] = decryptName(nm.optString(k)) }
                    }
                    names = nameMap

                    val membersArr = e.optJSONArray("members")
                    val members = ArrayList<Member>()
                    if (membersArr != null) for (i in 0 until membersArr.length()) {
                        val o = membersArr.getJSONObject(i)
                        val id = o.getString("id")
                        members.add(Member(
                            id = id,
                            name = nameMap[id] ?: decryptName(o.optString("name")),
                            admin = o.optBoolean("admin"),
                            online = o.optBoolean("online", true)
                        ))
                    }
                    val histArr = e.optJSONArray("history")
                    val history = ArrayList<ChatMessage>()
                    if (histArr != null) for (i in 0 until histArr.length()) {
                        val c = histArr.getJSONObject(i).getString("c")
                        // History entries whose ciphertext cannot be decoded into non-empty text
                        // are skipped, not shown.
                        val text = decodeText(c) ?: continue
                        val from = histArr.getJSONObject(i).optString("from")
                        history.add(ChatMessage(
                            localId = histArr.getJSONObject(i).optString("id"),
                            fromId = from,
                            fromName = names[from] ?: str(R.string.member_fallback),
                            text = text,
                            ts = histArr.getJSONObject(i).optLong("ts") - skew,
                            mine = from == myId
                        ))
                    }
                    val reqArr = e.optJSONArray("requests")
                    val requests = ArrayList<JoinRequest>()
                    if (reqArr != null) for (i in 0 until reqArr.length()) {
                        val o = reqArr.getJSONObject(i)
                        requests.add(JoinRequest(o.getString("requestId"), decryptName(o.optString("name"))))
                    }

                    // Each "joined", including one after a resume, replaces members, messages and
                    // requests with the server's snapshot.
                    updateChat(roomId) {
                        it.copy(
                            title = title, status = Status.ONLINE, isAdmin = isAdmin,
                            myId = myId, members = members, maxMembers = e.optInt("maxMembers"),
                            expiresAt = expiresAt, messages = history, requests = requests
                        )
                    }
                    // Saved only now, because persist keeps only rooms that hold a token and a
                    // positive expiresAt.
                    persist()
                    if (autoOpen) { autoOpen = false; openChat(roomId) }
                    if (showCodeOnJoin) { showCodeOnJoin = false; showCode(roomId) }
                }

                "waiting" -> updateChat(roomId) { it.copy(status = Status.WAITING) }

                "join_request" -> {
                    val req = JoinRequest(e.getString("requestId"), decryptName(e.optString("name")))
                    updateChat(roomId) { it.copy(requests = it.requests + req) }
                    // Notifies only when the app is not started or this chat is not on screen.
                    if (!isOpen(roomId)) {
                        Notifier.joinRequest(getApplication(), roomId, titleOf(title), req.name)
                    }
                }

                "request_cancelled" -> {
                    val rid = e.getString("requestId")
                    updateChat(roomId) { it.copy(requests = it.requests.filter { r -> r.requestId != rid }) }
                }

                "member_joined" -> {
                    val o = e.getJSONObject("member")
                    val id = o.getString("id")
                    val name = decryptName(o.optString("name"))
                    // The name is added to names so that later "msg" events from this member show
                    // it.
                    names = names + (id to name)
                    val member = Member(id, name, o.optBoolean("admin"), true)
                    updateChat(roomId) {
                        it.copy(
                            members = it.members.filter { m -> m.id != id } + member,
                            messages = it.messages + systemMsg(str(R.string.sys_joined, name))
                        )
                    }
                }

                "member_left" -> {
                    val id = e.getString("id")
                    updateChat(roomId) {
                        // The name is read from the list before the member is filtered out of it.
                        val name = it.members.firstOrNull { m -> m.id == id }?.name ?: str(R.string.member_fallback)
                        it.copy(
                            members = it.members.filter { m -> m.id != id },
                            messages = it.messages + systemMsg(str(R.string.sys_left, name))
                        )
                    }
                }

                "presence" -> {
                    val id = e.getString("id")
                    val online = e.optBoolean("online")
                    updateChat(roomId) {
                        it.copy(members = it.members.map { m -> if (m.id == id) m.copy(online = online) else m })
                    }
                }

                "msg" -> {
                    val text = decodeText(e.getString("c")) ?: return
                    val from = e.optString("from")
                    val open = isOpen(roomId)
                    val fromName = names[from] ?: str(R.string.member_fallback)
                    if (!open) {
                        // Gives the notification the same count that the update below will store,
                        // which is the current unread plus one.
                        val unread = (_state.value.chats.firstOrNull { it.roomId == roomId }?.unread ?: 0) + 1
                        Notifier.message(getApplication(), roomId, titleOf(title), fromName, text, unread)
                    }
                    updateChat(roomId) {
                        it.copy(
                            messages = it.messages + ChatMessage(
                                localId = e.optString("id", UUID.randomUUID().toString()),
                                fromId = from,
                                fromName = fromName,
                                text = text,
                                ts = System.currentTimeMillis(),
                                mine = false
                            ),
                            unread = if (open) 0 else it.unread + 1
                        )
                    }
                }

                "sent" -> {
                    val localId = e.optString("localId")
                    updateChat(roomId) {
                        it.copy(messages = it.messages.map { m -> if (m.localId == localId) m.copy(sent = true) else m })
                    }
                }

                "ended" -> remove(this, when (e.optString("reason")) {
                    "expired" -> str(R.string.info_expired, titleOf(title))
                    "admin" -> str(R.string.info_ended_admin, titleOf(title))
                    "server_shutdown" -> str(R.string.info_server_restarted, titleOf(title))
                    else -> str(R.string.info_chat_closed, titleOf(title))
                })

                "error" -> {
                    val code = e.optString("code")
                    when {
                        // комнаты больше нет, а мы уже входили в неё
                        code == "not_found" && token != null ->
                            remove(this, str(R.string.info_chat_gone, titleOf(title)))
                        // мы больше не участник комнаты — закрываем её
                        code == "not_member" ->
                            remove(this, str(R.string.info_not_member, titleOf(title)))
                        // ещё не вошли — закрываем с текстом ошибки
                        token == null -> remove(this, errorText(code))
                        // сбой посреди разговора не рушит комнату
                        else -> toast(errorText(code))
                    }
                }
            }
        }

        private fun decodeText(c: String): String? {
            // Returns null when decryption fails, when the plaintext is not JSON or when its
            // "text" is empty. Callers then drop the message.
            val plain = key.decrypt(c) ?: return null
            return try {
                JSONObject(plain).optString("text").ifEmpty { null }
            } catch (e: Exception) {
                null
            }
        }
    }

    // ---- помощники состояния ----

    private fun addConn(conn: Conn, session: ChatSession) {
        conns[conn.roomId] = conn
        // Any existing session for the same room is replaced, and the new one goes to the end of
        // the list.
        _state.update { it.copy(chats = it.chats.filter { c -> c.roomId != conn.roomId } + session) }
    }

    private fun remove(conn: Conn, info: String?) {
        // A second remove of the same Conn returns here, so the info message, key wipe and save
        // happen once.
        if (conn.done) return
        conn.done = true
        conn.closeQuietly()
        conn.key.wipe()
        conns.remove(conn.roomId)
        Notifier.cancel(getApplication(), conn.roomId)
        // Runs after the Conn leaves conns, so the saved list no longer contains this room.
        persist()
        _state.update { s ->
            val wasOpen = s.openRoomId == conn.roomId
            // If this room was open, the UI goes back to the list. An invite-code dialog for it is
            // closed as well.
            s.copy(
                chats = s.chats.filter { it.roomId != conn.roomId },
                openRoomId = if (wasOpen) null else s.openRoomId,
                screen = if (wasOpen) Screen.LIST else s.screen,
                showCodeFor = if (s.showCodeFor == conn.roomId) null else s.showCodeFor,
                info = info ?: s.info
            )
        }
        updateService()
    }

    private fun persist() {
        store.save(conns.values
            .filter { it.token != null && it.expiresAt > 0 }
            .map {
                // The filter above ensures token is non-null for the !!. Chats without a known
                // expiry are not saved.
                SavedChat(it.server, it.key.code, it.token!!, it.isAdmin, it.expiresAt, it.title)
            })
    }

    private fun updateService() {
        // The service runs while at least one room connection exists.
        val wantOn = conns.isNotEmpty()
        when {
            wantOn && !serviceOn -> { ChatService.start(getApplication()); serviceOn = true }
            !wantOn && serviceOn -> { ChatService.stop(getApplication()); serviceOn = false }
        }
    }

    private fun updateChat(roomId: String, f: (ChatSession) -> ChatSession) =
        _state.update { s -> s.copy(chats = s.chats.map { if (it.roomId == roomId) f(it) else it }) }

    private fun rememberName(n: String) {
        // Written in the background with apply, while the state gets the new name at once.
        prefs.edit().putString("name", n).apply()
        _state.update { it.copy(myName = n) }
    }

    private fun toast(msg: String) = _state.update { it.copy(toast = msg) }

    /** Строка в локализации приложения. */
    private fun str(id: Int, vararg args: Any): String =
        Lang.localized(getApplication()).getString(id, *args)

    /**
     * Blank titles show the default chat title in messages and notifications.
     */
    private fun titleOf(t: String) = t.ifBlank { str(R.string.default_chat_title) }

    /** Окно приложения и нужный чат сейчас на экране — уведомлять не о чем. */
    private fun isOpen(roomId: String): Boolean =
        ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) &&
            _state.value.screen == Screen.CHAT && _state.value.openRoomId == roomId

    /**
     * System messages have no sender id and a random id, and they are marked system = true.
     */
    private fun systemMsg(text: String) = ChatMessage(
        localId = UUID.randomUUID().toString(), fromId = null, fromName = "",
        text = text, ts = System.currentTimeMillis(), mine = false, system = true
    )

    /** Текст для кода ошибки сервера. */
    private fun errorText(code: String): String = when (code) {
        "rate_limited" -> str(R.string.err_rate_limited)
        "not_member" -> str(R.string.err_not_member)
        "server_busy" -> str(R.string.err_server_busy)
        "too_many_requests" -> str(R.string.err_too_many_requests)
        "room_exists" -> str(R.string.err_room_exists)
        "bad_message" -> str(R.string.err_bad_message)
        "not_admin" -> str(R.string.err_not_admin)
        "not_found" -> str(R.string.err_not_found)
        else -> str(R.string.err_generic, code)
    }
}
