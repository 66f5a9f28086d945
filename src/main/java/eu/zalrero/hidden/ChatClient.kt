/*
 * Opens a WebSocket to the given url as soon as an instance is constructed, through an OkHttp
 * client with SecureDns, a 10 s connect timeout and 20 s pings. Incoming text frames are parsed as
 * JSON and passed to the listener. The finished flag is shared by the socket callbacks and
 * close(). Whichever of server close, failure or local close comes first sets it, so onClosed
 * reaches the listener at most once, and no events arrive after it. Every terminal path ends in
 * shutdown().
 */
package eu.zalrero.hidden

import android.util.Log
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

/**
 * Тонкий клієнт WebSocket до сервера Hidden.
 *
 * Усі колбеки викликаються на OkHttp-потоці — слухач має сам переходити на main, коли
 * потрібно.
 */
class ChatClient(
    private val url: String,
    private val listener: Listener,
) {
    interface Listener {
        fun onOpen(client: ChatClient)
        fun onEvent(client: ChatClient, event: JSONObject)
        fun onClosed(client: ChatClient, failure: Boolean, reason: String, code: Int)
    }

    private val http = OkHttpClient.Builder()
        .dns(SecureDns)
        .connectTimeout(10, TimeUnit.SECONDS)
        .pingInterval(20, TimeUnit.SECONDS)
        .build()

    private val finished = AtomicBoolean(false)

    /**
     * The connection attempt starts during construction, and there is no separate connect call.
     */
    private val ws: WebSocket = http.newWebSocket(
        Request.Builder().url(url).build(),
        object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                Log.i("Hidden", "З'єднано з $url")
                if (!finished.get()) listener.onOpen(this@ChatClient)
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                if (finished.get()) return
                // A frame that is not valid JSON is dropped silently, with no onEvent.
                val event = try { JSONObject(text) } catch (_: Exception) { return }
                listener.onEvent(this@ChatClient, event)
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                // Answers the server's close with normal code 1000, completing the handshake,
                // which then leads to onClosed.
                webSocket.close(1000, null)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                // If close() already set the flag, the listener is not told about the close.
                if (finished.compareAndSet(false, true)) {
                    listener.onClosed(this@ChatClient, false, reason, code)
                }
                shutdown()
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                Log.e("Hidden", "Помилка з'єднання з $url, HTTP=${response?.code}", t)
                if (finished.compareAndSet(false, true)) {
                    val extra = response?.let { " (HTTP ${it.code})" }.orEmpty()
                    // Code -1 marks a failure, as opposed to a server close. For example, a
                    // timeout with a 502 response gives "SocketTimeoutException: timeout (HTTP
                    // 502)".
                    listener.onClosed(this@ChatClient, true, "${t.javaClass.simpleName}: ${t.message}$extra", -1)
                }
                shutdown()
            }
        },
    )

    fun send(obj: JSONObject): Boolean {
        if (finished.get()) return false
        // Returns false after finishing, or when OkHttp refuses the frame.
        return ws.send(obj.toString())
    }

    fun close() {
        // A local close never calls listener.onClosed, because the flag is already set when the
        // socket callbacks arrive.
        if (finished.compareAndSet(false, true)) {
            ws.close(1000, null)
            shutdown()
        }
    }

    /**
     * This can run twice, from close() and then from onClosed, and a second executor shutdown has
     * no further effect.
     */
    private fun shutdown() {
        http.dispatcher.executorService.shutdown()
        http.connectionPool.evictAll()
    }
}
