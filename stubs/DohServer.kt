/*
 * Stand-in for a DNS-over-HTTPS resolver (RFC 8484), such as the two that SecureDns asks, which
 * cannot be reached from here. It answers the DNS wire-format queries that okhttp-dnsoverhttps
 * sends, by GET ?dns= or by POST, on 127.0.0.1: an A record for each host name it is given and no
 * answer for any other name or type. While down is set it answers 503, as a resolver out of order.
 */
package stubs

import java.net.InetAddress
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import okio.Buffer
import okio.ByteString.Companion.decodeBase64

class DohServer(private val hosts: Map<String, String>) : AutoCloseable {

    private val http = MockWebServer()

    @Volatile var down = false

    val url: String get() = "http://127.0.0.1:${http.port}/dns-query"

    fun start(port: Int = 0): DohServer {
        http.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                if (down) return MockResponse.Builder().code(503).build()
                val query = (if (request.method == "POST") request.body
                    else request.url.queryParameter("dns")?.decodeBase64())?.toByteArray()
                    ?: return MockResponse.Builder().code(400).build()
                return MockResponse.Builder()
                    .addHeader("Content-Type", "application/dns-message")
                    .body(answer(query))
                    .build()
            }
        }
        http.start(InetAddress.getByName("127.0.0.1"), port)
        return this
    }

    /** The reply keeps the query's id and question; flags say response, recursion, no error. */
    private fun answer(q: ByteArray): Buffer {
        var i = 12
        val labels = ArrayList<String>()
        while (q[i].toInt() != 0) {
            val n = q[i].toInt() and 0xff
            labels += String(q, i + 1, n, Charsets.US_ASCII)
            i += n + 1
        }
        val type = ((q[i + 1].toInt() and 0xff) shl 8) or (q[i + 2].toInt() and 0xff)
        val ip = hosts[labels.joinToString(".").lowercase()]?.takeIf { type == 1 }
        val out = Buffer().write(q, 0, 2).writeShort(0x8180).writeShort(1)
            .writeShort(if (ip != null) 1 else 0).writeShort(0).writeShort(0)
            .write(q, 12, i + 5 - 12)
        // The answer names the question by a pointer to offset 12; class IN, a 60 s lifetime.
        if (ip != null) {
            out.writeShort(0xc00c).writeShort(1).writeShort(1).writeInt(60).writeShort(4)
                .write(InetAddress.getByName(ip).address)
        }
        return out
    }

    override fun close() = http.close()
}
