/*
 * Stand-in for the app's chat relay server, which cannot be reached from here. It speaks the
 * protocol that ChatViewModel and ChatClient use, as JSON text frames over WebSockets served by
 * OkHttp's mockwebserver3 on 127.0.0.1, and really routes between clients: rooms, the admin's
 * approval of join requests, resume by token, history, presence, leaving, ending and expiry.
 * Names, titles and messages arrive as ciphertext and are stored and forwarded as they are.
 */
package stubs

import java.net.InetAddress
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class RelayServer : AutoCloseable {

    private class Member(val id: String, val name: String, val token: String, val admin: Boolean, var peer: Peer?)
    private class Request(val id: String, val name: String, val peer: Peer)
    private class Room(val id: String, val maxMembers: Int, val expiresAt: Long, val title: String?) {
        val members = LinkedHashMap<String, Member>()
        val requests = LinkedHashMap<String, Request>()
        val history = ArrayList<JSONObject>()
        var expiry: ScheduledFuture<*>? = null
    }

    private val http = MockWebServer()
    /** Rooms by roomId. This object's monitor guards them, the peers and their fields. */
    private val rooms = HashMap<String, Room>()
    private val peers = HashSet<Peer>()
    private val timer = Executors.newSingleThreadScheduledExecutor { Thread(it, "relay-expiry").apply { isDaemon = true } }

    val port: Int get() = http.port

    /** Listens on 127.0.0.1 at the port, 0 for any free one. */
    fun start(port: Int = 0): RelayServer {
        http.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse.Builder().webSocketUpgrade(Peer()).build()
        }
        http.start(InetAddress.getByName("127.0.0.1"), port)
        return this
    }

    /** Closes every open socket, as a restart of the server would; the rooms stay. */
    fun dropAll() = synchronized(this) { peers.toList() }.forEach { it.ws?.close(1001, "going away") }

    /** Every name, title and message the server holds, as it holds them. */
    fun stored(): List<String> = synchronized(this) {
        rooms.values.flatMap { r ->
            listOfNotNull(r.title) + r.members.values.map { it.name } + r.requests.values.map { it.name } +
                r.history.map { it.getString("c") }
        }
    }

    override fun close() {
        timer.shutdownNow()
        http.close()
    }

    private inner class Peer : WebSocketListener() {
        var ws: WebSocket? = null
        var room: Room? = null
        var member: Member? = null
        var request: Request? = null

        fun send(t: String, body: JSONObject = JSONObject()) = ws?.send(body.put("t", t).toString())

        fun error(code: String) = send("error", JSONObject().put("code", code))

        override fun onOpen(webSocket: WebSocket, response: Response) {
            synchronized(this@RelayServer) { ws = webSocket; peers += this }
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            synchronized(this@RelayServer) {
                try { handle(JSONObject(text)) } catch (_: JSONException) { error("bad_message") }
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            synchronized(this@RelayServer) { gone() }
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            synchronized(this@RelayServer) { gone() }
        }

        private fun handle(e: JSONObject) {
            when (e.optString("t")) {
                "create" -> {
                    val id = e.getString("roomId")
                    if (rooms.containsKey(id)) { error("room_exists"); return }
                    val ttl = e.getLong("ttlSec")
                    val room = Room(id, e.getInt("maxMembers"), System.currentTimeMillis() + ttl * 1000,
                        e.optString("title").ifEmpty { null })
                    rooms[id] = room
                    room.expiry = timer.schedule({
                        synchronized(this@RelayServer) { if (rooms[id] === room) end(room, "expired") }
                    }, ttl, TimeUnit.SECONDS)
                    admit(room, e.getString("name"), admin = true)
                }
                "join" -> {
                    val room = rooms[e.getString("roomId")] ?: run { error("not_found"); return }
                    if (room.members.size + room.requests.size >= room.maxMembers) { error("too_many_requests"); return }
                    val req = Request(UUID.randomUUID().toString(), e.getString("name"), this)
                    room.requests[req.id] = req
                    this.room = room
                    request = req
                    send("waiting")
                    adminOf(room)?.send("join_request", JSONObject().put("requestId", req.id).put("name", req.name))
                }
                "approve" -> {
                    val room = adminRoom() ?: return
                    val req = room.requests.remove(e.getString("requestId")) ?: return
                    val joiner = req.peer
                    joiner.request = null
                    if (e.getBoolean("allow")) {
                        joiner.admit(room, req.name, admin = false)
                    } else {
                        joiner.room = null
                        joiner.send("ended", JSONObject().put("reason", "denied"))
                        joiner.ws?.close(1000, "denied")
                    }
                }
                "resume" -> {
                    val room = rooms[e.getString("roomId")] ?: run { error("not_found"); return }
                    val token = e.getString("token")
                    val m = room.members.values.firstOrNull { it.token == token } ?: run { error("not_member"); return }
                    m.peer?.takeIf { it !== this }?.let { old -> old.member = null; old.room = null; old.ws?.close(1008, "resumed elsewhere") }
                    bind(room, m)
                    others(room, m).forEach { it.send("presence", JSONObject().put("id", m.id).put("online", true)) }
                    joined(room, m)
                }
                "msg" -> {
                    val room = room
                    val me = member
                    if (room == null || me == null) { error("not_member"); return }
                    val c = e.optString("c")
                    val localId = e.optString("localId")
                    if (c.isEmpty() || localId.isEmpty()) { error("bad_message"); return }
                    val msg = JSONObject().put("id", UUID.randomUUID().toString()).put("from", me.id).put("c", c)
                    room.history += JSONObject(msg.toString()).put("ts", System.currentTimeMillis())
                    others(room, me).forEach { it.send("msg", msg) }
                    send("sent", JSONObject().put("localId", localId))
                }
                "leave" -> leave()
                "end" -> end(adminRoom() ?: return, "admin")
                else -> error("bad_message")
            }
        }

        /** The room this peer is admin of; else the error goes back and there is none. */
        fun adminRoom(): Room? {
            val room = room
            val me = member ?: run { error("not_member"); return null }
            if (!me.admin || room == null) { error("not_admin"); return null }
            return room
        }

        /** A new member: the others hear of them, and they get the room's snapshot. */
        fun admit(room: Room, name: String, admin: Boolean) {
            val m = Member(UUID.randomUUID().toString(), name, UUID.randomUUID().toString(), admin, null)
            room.members[m.id] = m
            bind(room, m)
            val info = JSONObject().put("id", m.id).put("name", m.name).put("admin", m.admin)
            others(room, m).forEach { it.send("member_joined", JSONObject().put("member", info)) }
            joined(room, m)
        }

        fun bind(room: Room, m: Member) {
            this.room = room
            member = m
            m.peer = this
        }

        fun joined(room: Room, m: Member) = send("joined", JSONObject()
            .put("token", m.token).put("isAdmin", m.admin).put("memberId", m.id)
            .put("now", System.currentTimeMillis()).put("expiresAt", room.expiresAt)
            .put("title", room.title ?: JSONObject.NULL)
            .put("names", JSONObject(room.members.values.associate { it.id to it.name }))
            .put("members", JSONArray(room.members.values.map {
                JSONObject().put("id", it.id).put("name", it.name).put("admin", it.admin).put("online", it.peer != null)
            }))
            .put("history", JSONArray(room.history))
            .put("requests", JSONArray(room.requests.values.filter { m.admin }.map {
                JSONObject().put("requestId", it.id).put("name", it.name)
            }))
            .put("maxMembers", room.maxMembers))

        /** Leaving, and a waiting joiner giving up, tell the others. */
        fun leave() {
            val room = room ?: return
            request?.let { r ->
                room.requests.remove(r.id)
                adminOf(room)?.send("request_cancelled", JSONObject().put("requestId", r.id))
            }
            member?.let { m ->
                room.members.remove(m.id)
                others(room, m).forEach { it.send("member_left", JSONObject().put("id", m.id)) }
            }
            this.room = null
            member = null
            request = null
        }

        /** A dropped socket: a waiting joiner's request is cancelled, a member goes offline. */
        fun gone() {
            peers -= this
            val room = room ?: return
            val m = member
            if (m == null) return leave()
            if (m.peer === this) {
                m.peer = null
                others(room, m).forEach { it.send("presence", JSONObject().put("id", m.id).put("online", false)) }
            }
        }
    }

    private fun adminOf(room: Room) = room.members.values.firstOrNull { it.admin }?.peer

    private fun others(room: Room, m: Member) = room.members.values.filter { it !== m }.mapNotNull { it.peer }

    /** Ends the room for every member and waiting joiner; the room is gone. */
    private fun end(room: Room, reason: String) {
        rooms.remove(room.id)
        room.expiry?.cancel(false)
        val everyone = room.members.values.mapNotNull { it.peer } + room.requests.values.map { it.peer }
        for (p in everyone) {
            p.send("ended", JSONObject().put("reason", reason))
            p.room = null
            p.member = null
            p.request = null
        }
    }
}

/** Runs the stand-in alone: the port is the first argument, 0 or none for any free port. */
fun main(args: Array<String>) {
    val server = RelayServer().start(args.firstOrNull()?.toInt() ?: 0)
    println("Chat relay stand-in on ws://127.0.0.1:${server.port}")
    Thread.currentThread().join()
}
