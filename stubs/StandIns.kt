/*
 * Starts the stand-ins once per class loader, the chat relay server and two DNS-over-HTTPS
 * resolvers that give chat.example as 127.0.0.1, and points the app's settings at them, so the
 * app reaches the relay through its host name and SecureDns. Touch it before SecureDns is first
 * used, which reads its settings once.
 */
package stubs

object StandIns {
    const val HOST = "chat.example"
    val relay = RelayServer().start()
    val doh1 = DohServer(mapOf(HOST to "127.0.0.1")).start()
    val doh2 = DohServer(mapOf(HOST to "127.0.0.1")).start()

    init {
        System.setProperty("hidden.server", "ws://$HOST:${relay.port}")
        System.setProperty("hidden.doh1", doh1.url)
        System.setProperty("hidden.doh1.ips", "127.0.0.1")
        System.setProperty("hidden.doh2", doh2.url)
        System.setProperty("hidden.doh2.ips", "127.0.0.1")
    }
}
