package server

import java.net.Inet4Address
import java.net.NetworkInterface

/**
 * The local server that lets a renderer fetch files of this device (port 6660).
 */
object LocalServer {
    /**
     * This device's IPv4 address on the local network (e.g. 192.168.1.5); 127.0.0.1 when it has
     * none.
     */
    @JvmStatic
    val address: String
        get() = runCatching {
            NetworkInterface.getNetworkInterfaces().toList()
                .filter { it.isUp && !it.isLoopback }
                .flatMap { it.inetAddresses.toList() }
                .firstOrNull { it is Inet4Address && !it.isLoopbackAddress }
                ?.hostAddress
        }.getOrNull() ?: "127.0.0.1"
}
