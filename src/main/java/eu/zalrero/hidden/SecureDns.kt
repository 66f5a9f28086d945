/*
 * Resolves host names for OkHttp over DNS-over-HTTPS, trying Google's resolver first, then
 * Cloudflare's, then the system resolver (system properties hidden.doh1/hidden.doh2 and their .ips
 * may point the two resolvers elsewhere). Both DoH resolvers share one bootstrap client and reach
 * their servers through fixed IPs, so reaching them does not depend on this lookup.
 */
package eu.zalrero.hidden

import android.util.Log
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import okhttp3.Dns
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.dnsoverhttps.DnsOverHttps

/**
 * DNS поверх HTTPS (DoH): резолвить через dns.google з fallback на
 * Cloudflare, а потім на системний DNS. Бутстрап-клієнт ходить на
 * DoH-сервери без резолвингу → їхні IP прошиті нижче.
 */
object SecureDns : Dns {

    /**
     * This is a plain client that uses the default resolver. Giving it this object as its Dns
     * would make each DoH request depend on itself.
     */
    private val bootstrap = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .build() // без кастомного dns

    private val google = DnsOverHttps.Builder()
        .client(bootstrap)
        .url(System.getProperty("hidden.doh1", "https://dns.google/dns-query").toHttpUrl())
        .bootstrapDnsHosts(
            *bootstrapIps("hidden.doh1.ips", "8.8.8.8,8.8.4.4")
        )
        .build()

    private val cloudflare = DnsOverHttps.Builder()
        .client(bootstrap)
        .url(System.getProperty("hidden.doh2", "https://cloudflare-dns.com/dns-query").toHttpUrl())
        .bootstrapDnsHosts(
            *bootstrapIps("hidden.doh2.ips", "1.1.1.1,1.0.0.1")
        )
        .build()

    /** Bootstrap IPs from a comma-separated system property, defaulting to the fixed ones. */
    private fun bootstrapIps(property: String, fixed: String): Array<InetAddress> =
        System.getProperty(property, fixed).split(",").map { InetAddress.getByName(it.trim()) }.toTypedArray()

    override fun lookup(hostname: String): List<InetAddress> {
        // Order matters: an exception or an empty answer moves on to the next resolver, and the
        // first non-empty list is returned.
        for (resolver in listOf(google, cloudflare, Dns.SYSTEM)) {
            try {
                val ips = resolver.lookup(hostname)
                if (ips.isNotEmpty()) return ips
            } catch (e: Exception) {
                Log.w("Hidden", "DNS ${resolver.javaClass.simpleName} не знайшов $hostname: ${e.message}")
            }
        }
        // This is reached only when all three resolvers threw or returned nothing.
        throw UnknownHostException("Unable to resolve host $hostname")
    }
}
