/*
 * Casts to a local renderer: an HttpServer serves a device description and records every SOAP call
 * to the AVTransport control path. A UDP socket answers each M-SEARCH with a LOCATION pointing at
 * that description, and DeviceRegistry's search is pointed at that socket. Tests discover the
 * device, push a URL through PushTask and check the recorded SOAPACTION headers and bodies. They
 * also cover a refused push, a host that never answers, and the full path from a sniffed video
 * through the cast sheet.
 */
package cast

import cn.obsavan.ativitity.quietStart
import android.os.Looper
import android.view.View
import app.settings.AppSettings
import app.settings.SetupPrefs
import cn.obsavan.apps.CrashHandler
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.web.widget.WpShiPingLieBiaoChuangKou
import cn.wellalix.page.web.WebPage
import com.sun.net.httpserver.HttpServer
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.Collections
import org.fourthline.cling.model.types.UDAServiceType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import cn.obsavan.ativitity.idleBackground

/**
 * Casting to a renderer: discovery by SSDP search, then SetAVTransportURI and Play, against a
 * small renderer stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner::class)
class DlnaPushTest {
    @After
    fun waitForBackground() = idleBackground()

    private lateinit var http: HttpServer
    private lateinit var ssdp: DatagramSocket
    /**
     * Each entry is a SOAPACTION header and a request body. The list is synchronized because the
     * server thread adds entries while the test thread reads them.
     */
    private val soapCalls = Collections.synchronizedList(ArrayList<Pair<String, String>>())
    /**
     * Status that every control call answers with; a test sets 500 to make the push fail.
     */
    private var soapStatus = 200

    @Before
    fun startRenderer() {
        // Port 0 lets the system pick a free port; tests read it back from http.address.port.
        http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // The description lists two services. The AVTransport controlURL is relative (av/control),
        // and the reader must resolve it against the description's address to reach /av/control.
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
            // -1 sends no response body; close ends the exchange.
            ex.sendResponseHeaders(soapStatus, -1); ex.close()
        }
        http.start()
        ssdp = DatagramSocket(0, InetAddress.getByName("127.0.0.1"))
        // Answers searches on a background thread until ssdp.close() in stopRenderer makes receive
        // throw, which runCatching swallows.
        Thread {
            val buf = ByteArray(2048)
            runCatching {
                while (true) {
                    val p = DatagramPacket(buf, buf.size)
                    ssdp.receive(p)
                    // Only M-SEARCH datagrams are answered, and anything else is skipped.
                    if (!String(p.data, 0, p.length).startsWith("M-SEARCH")) continue
                    // The reply goes back to the sender's address and port, with ST naming a
                    // MediaRenderer and LOCATION giving the description URL.
                    val reply = ("HTTP/1.1 200 OK\r\nST: urn:schemas-upnp-org:device:MediaRenderer:1\r\n" +
                        "LOCATION: http://127.0.0.1:${http.address.port}/desc.xml\r\n\r\n").toByteArray()
                    ssdp.send(DatagramPacket(reply, reply.size, p.socketAddress))
                }
            }
        }.start()
        // Directs discovery at the local socket. These are shared registry fields, set again
        // before every test.
        DeviceRegistry.searchHost = "127.0.0.1"
        DeviceRegistry.searchPort = ssdp.localPort
        DeviceRegistry.searchMillis = 1500L
    }

    @After
    fun stopRenderer() {
        // stop(0) shuts the server down without waiting, and closing ssdp also ends the reply
        // thread.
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
        // Found by service type; RenderingControl is listed too but is not used.
        val service = device.findService(UDAServiceType("AVTransport"))!!
        assertEquals("http://127.0.0.1:${http.address.port}/av/control", service.controlURL)
        // No ContentDirectory is listed in the description, so the lookup gives null.
        assertNull(device.findService(UDAServiceType("ContentDirectory")))

        val controller = CastController().apply { this.device = device }
        // run() executes on the test thread, so both SOAP calls are recorded by the time it
        // returns.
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
        // readDevice fetches and parses the description directly, without an SSDP search.
        val device = DeviceRegistry.readDevice("http://127.0.0.1:${http.address.port}/desc.xml")
        val controller = CastController().apply { this.device = device }
        val handler = controller.handler
        PushTask(controller, device.findService(UDAServiceType("AVTransport"))!!, "http://127.0.0.1/v.mp4", "").run()
        // Only the first action is tried; the failure goes to the controller's handler as -1.
        assertEquals(1, soapCalls.size)
        assertTrue(handler.hasMessages(-1))
    }

    @Test
    fun aHostThatNeverSendsItsDescriptionIsGivenUp() {
        quietStart()
        // A listening socket that never accepts: a connection can land in its backlog of 1, but
        // nothing is ever sent back.
        ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { silent ->
            val read = Thread { runCatching { DeviceRegistry.readDevice("http://127.0.0.1:${silent.localPort}/desc.xml") } }
            // Made a daemon so a read that hangs cannot keep the JVM alive after the test.
            read.isDaemon = true
            read.start()
            // Waits up to 15 s, and readDevice must give up on its own within that time.
            read.join(15000)
            assertFalse(read.isAlive)
        }
    }

    @Test
    fun aSniffedVideoIsCastFromTheSheet() {
        quietStart()
        // A local idle that advances the main looper 100 ms at a time, with real sleeps for
        // background threads, until the condition holds or 8 s pass.
        fun idle(until: () -> Boolean = { false }) {
            val end = System.currentTimeMillis() + 8000
            do { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(50) }
            while (!until() && System.currentTimeMillis() < end)
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle { activity.mainFragment?.currentPage is WebPage }
        val page = activity.mainFragment!!.currentPage as WebPage
        val video = "http://127.0.0.1:9/v/clip.mp4"
        page.mWeb!!.onLoadRes(video, null)
        page.sendSign("showVidoes")
        idle { activity.supportFragmentManager.fragments.any { it is WpShiPingLieBiaoChuangKou } }
        val videos = activity.supportFragmentManager.fragments.last { it is WpShiPingLieBiaoChuangKou } as WpShiPingLieBiaoChuangKou
        val list = videos.mFrame!!.getChildAt(0) as ListView
        // Measured and laid out by hand at 1080 wide and up to 1920 high, so row 0 has a view
        // holder to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnDlna).performClick()

        // the sheet searches on its own and shows the renderer it found, with the video's address
        fun sheet() = activity.supportFragmentManager.fragments.lastOrNull { it is DlnaCastFragment } as DlnaCastFragment?
        idle { sheet()?.let { it.view != null && it.deviceName.text.isNotEmpty() } == true }
        // The sheet searched on its own; the name shows only after that search reached the local
        // server.
        assertEquals("Test TV", sheet()!!.deviceName.text.toString())
        assertEquals(video, sheet()!!.urlInput!!.text.toString())
        sheet()!!.root.findViewById<View>(R.id.send).performClick()
        // Waits for both SOAP calls before checking the first one's action and body.
        idle { soapCalls.size >= 2 }
        assertTrue(soapCalls[0].first.endsWith("#SetAVTransportURI\""))
        assertTrue(soapCalls[0].second.contains("<CurrentURI>$video</CurrentURI>"))
    }
}
