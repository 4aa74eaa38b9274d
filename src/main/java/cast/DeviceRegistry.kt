package cast

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketTimeoutException
import java.net.URL
import javax.xml.parsers.DocumentBuilderFactory
import org.fourthline.cling.controlpoint.ControlPoint
import org.fourthline.cling.model.meta.Device
import org.fourthline.cling.model.meta.DeviceDetails
import org.fourthline.cling.model.meta.Service
import org.w3c.dom.Element

/**
 * The DLNA renderers found on the local network. [refresh] sends an SSDP search for media
 * renderers, reads the description of each one that answers and replaces [devices] with them.
 * It is the app's UPnP control point.
 */
class DeviceRegistry private constructor(private val context: Context) : ControlPoint {
    /** Told on the main thread when a search has ended and [devices] holds its result. */
    interface SearchCallback {
        fun onDeviceSearchFinished()
    }

    @JvmField
    val devices = ArrayList<Device<*, *, *>>()
    var callback: SearchCallback? = null

    fun refresh() {
        Thread {
            val found = runCatching { search() }.getOrDefault(emptyList())
            // The list is replaced on the main thread, where the screens read it.
            Handler(Looper.getMainLooper()).post {
                devices.clear()
                devices.addAll(found)
                callback?.onDeviceSearchFinished()
            }
        }.start()
    }

    /** Sends the search and collects the devices that answer within the wait time. */
    fun search(): List<Device<*, *, *>> {
        val wifi = runCatching { context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager }.getOrNull()
        // Android drops multicast packets unless a multicast lock is held.
        val lock = runCatching { wifi?.createMulticastLock("dlna")?.apply { acquire() } }.getOrNull()
        val result = ArrayList<Device<*, *, *>>()
        try {
            DatagramSocket().use { socket ->
                socket.soTimeout = 1000
                val request = "M-SEARCH * HTTP/1.1\r\n" +
                    "HOST: 239.255.255.250:1900\r\n" +
                    "MAN: \"ssdp:discover\"\r\n" +
                    "MX: 3\r\n" +
                    "ST: $SEARCH_TARGET\r\n\r\n"
                val bytes = request.toByteArray(Charsets.US_ASCII)
                socket.send(DatagramPacket(bytes, bytes.size, InetAddress.getByName(searchHost), searchPort))
                val locations = LinkedHashSet<String>()
                val end = System.currentTimeMillis() + searchMillis
                val buffer = ByteArray(4096)
                while (System.currentTimeMillis() < end) {
                    val packet = DatagramPacket(buffer, buffer.size)
                    try {
                        socket.receive(packet)
                    } catch (e: SocketTimeoutException) {
                        continue
                    }
                    val reply = String(packet.data, 0, packet.length, Charsets.UTF_8)
                    reply.lineSequence()
                        .firstOrNull { it.startsWith("LOCATION:", true) }
                        ?.substringAfter(':')?.trim()
                        ?.let { locations.add(it) }
                }
                for (location in locations) {
                    runCatching { readDevice(location) }.getOrNull()?.let { result.add(it) }
                }
            }
        } finally {
            runCatching { lock?.release() }
        }
        return result
    }

    companion object {
        private const val SEARCH_TARGET = "urn:schemas-upnp-org:device:MediaRenderer:1"

        /** Where the search is sent: the SSDP multicast group. Tests point it at 127.0.0.1. */
        @JvmField
        var searchHost = "239.255.255.250"

        @JvmField
        var searchPort = 1900

        /** How long answers are collected after the search is sent. */
        @JvmField
        var searchMillis = 3000L

        private var instance: DeviceRegistry? = null

        @JvmStatic
        @Synchronized
        operator fun get(context: Context): DeviceRegistry {
            return instance ?: DeviceRegistry(context.applicationContext ?: context).also { instance = it }
        }

        /**
         * Reads a device description: its friendly name and its services, with control URLs made
         * absolute against URLBase or the description's own address.
         */
        @JvmStatic
        fun readDevice(location: String): Device<*, *, *> {
            val doc = URL(location).openConnection().apply {
                connectTimeout = searchMillis.toInt()
                readTimeout = searchMillis.toInt()
            }.getInputStream().use {
                DocumentBuilderFactory.newInstance().apply { isNamespaceAware = false }.newDocumentBuilder().parse(it)
            }
            val root = doc.documentElement
            val base = root.getElementsByTagName("URLBase").item(0)?.textContent?.trim()?.takeIf { it.isNotEmpty() } ?: location
            val device = root.getElementsByTagName("device").item(0) as Element
            val name = device.getElementsByTagName("friendlyName").item(0)?.textContent?.trim()
            val services = ArrayList<Service<*, *>>()
            val nodes = root.getElementsByTagName("service")
            for (i in 0 until nodes.length) {
                val service = nodes.item(i) as Element
                val type = service.getElementsByTagName("serviceType").item(0)?.textContent?.trim() ?: continue
                val control = service.getElementsByTagName("controlURL").item(0)?.textContent?.trim() ?: continue
                services.add(Service<Any, Any>(type, URL(URL(base), control).toString()))
            }
            return Device<Any, Any, Service<*, *>>(DeviceDetails(name), services)
        }
    }
}
