package cast

import com.sun.net.httpserver.HttpServer
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Collections
import org.fourthline.cling.model.types.UDAServiceType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Casting to a renderer: discovery by SSDP search, then SetAVTransportURI and Play, against a
 * small renderer stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DlnaPushTest {
    private lateinit var http: HttpServer
    private lateinit var ssdp: DatagramSocket
    private val soapCalls = Collections.synchronizedList(ArrayList<Pair<String, String>>())
    private var soapStatus = 200

    @Before
    fun startRenderer() {
        http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/desc.xml") { ex ->
            val xml = """<?xml version="1.0"?>
                <root xmlns="urn:schemas-upnp-org:device-1-0"><device>
                <deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>
                <friendlyName>Test TV</friendlyName>
                <serviceList>
                <service><serviceType>urn:schemas-upnp-org:service:RenderingControl:1</serviceType><controlURL>/rc</controlURL></service>
                <service><serviceType>urn:schemas-upnp-org:service:AVTransport:1</serviceType><controlURL>av/control</controlURL></service>
                </serviceList></device></root>""".toByteArray()
            ex.sendResponseHeaders(200, xml.size.toLong()); ex.responseBody.use { it.write(xml) }
        }
        http.createContext("/av/control") { ex ->
            soapCalls.add(ex.requestHeaders.getFirst("SOAPACTION") to ex.requestBody.readBytes().toString(Charsets.UTF_8))
            ex.sendResponseHeaders(soapStatus, -1); ex.close()
        }
        http.start()
        ssdp = DatagramSocket(0, InetAddress.getByName("127.0.0.1"))
        Thread {
            val buf = ByteArray(2048)
            runCatching {
                while (true) {
                    val p = DatagramPacket(buf, buf.size)
                    ssdp.receive(p)
                    if (!String(p.data, 0, p.length).startsWith("M-SEARCH")) continue
                    val reply = ("HTTP/1.1 200 OK\r\nST: urn:schemas-upnp-org:device:MediaRenderer:1\r\n" +
                        "LOCATION: http://127.0.0.1:${http.address.port}/desc.xml\r\n\r\n").toByteArray()
                    ssdp.send(DatagramPacket(reply, reply.size, p.socketAddress))
                }
            }
        }.start()
        DeviceRegistry.searchHost = "127.0.0.1"
        DeviceRegistry.searchPort = ssdp.localPort
        DeviceRegistry.searchMillis = 1500L
    }

    @After
    fun stopRenderer() {
        http.stop(0)
        ssdp.close()
    }

    @Test
    fun findsTheRendererAndPushesTheUrlWithItsMetadata() {
        val registry = DeviceRegistry[RuntimeEnvironment.getApplication()]
        val devices = registry.search()
        assertEquals(1, devices.size)
        val device = devices[0]
        assertEquals("Test TV", device.details.friendlyName)
        val service = device.findService(UDAServiceType("AVTransport"))!!
        assertEquals("http://127.0.0.1:${http.address.port}/av/control", service.controlURL)
        assertNull(device.findService(UDAServiceType("ContentDirectory")))

        val controller = CastController().apply { this.device = device }
        PushTask(controller, service, "http://127.0.0.1/v.mp4?a=1&b=2", "<DIDL-Lite/>").run()
        assertEquals(
            listOf("\"urn:schemas-upnp-org:service:AVTransport:1#SetAVTransportURI\"", "\"urn:schemas-upnp-org:service:AVTransport:1#Play\""),
            soapCalls.map { it.first }
        )
        // The URL and the metadata travel XML-escaped inside the SOAP body.
        assertTrue(soapCalls[0].second.contains("<CurrentURI>http://127.0.0.1/v.mp4?a=1&amp;b=2</CurrentURI>"))
        assertTrue(soapCalls[0].second.contains("<CurrentURIMetaData>&lt;DIDL-Lite/&gt;</CurrentURIMetaData>"))
    }

    @Test
    fun aRefusedPushIsReportedToTheHandler() {
        soapStatus = 500
        val device = DeviceRegistry.readDevice("http://127.0.0.1:${http.address.port}/desc.xml")
        val controller = CastController().apply { this.device = device }
        val handler = controller.handler
        PushTask(controller, device.findService(UDAServiceType("AVTransport"))!!, "http://127.0.0.1/v.mp4", "").run()
        // Only the first action is tried; the failure goes to the controller's handler as -1.
        assertEquals(1, soapCalls.size)
        assertTrue(handler.hasMessages(-1))
    }
}
