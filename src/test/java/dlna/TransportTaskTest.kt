/*
 * A local JDK HttpServer on a free loopback port records the SOAPACTION header and the body of the
 * request sent to /av. TransportTask then runs against a Service whose URL points there, and the
 * test checks the Pause action, its InstanceID 0 body, and that the controller's handler holds no
 * message with what -1.
 */
package dlna

import cast.CastController
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.fourthline.cling.model.meta.Service
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The cast sheet's pause button: one Pause call to the renderer's AVTransport on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TransportTaskTest {
    @Test
    fun pauseIsSentToTheRenderer() {
        var action: String? = null
        var body = ""
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/av") { ex ->
            action = ex.requestHeaders.getFirst("SOAPACTION")
            body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            // A length of -1 sends the 200 with no response body.
            ex.sendResponseHeaders(200, -1); ex.close()
        }
        http.start()
        try {
            val type = "urn:schemas-upnp-org:service:AVTransport:1"
            val controller = CastController()
            // run() is called on the test thread, and the assertions read action and body straight
            // after it, so they rely on run() finishing the exchange before it returns.
            TransportTask(controller, Service<Any, Any>(type, "http://127.0.0.1:${http.address.port}/av")).run()
            assertEquals("\"$type#Pause\"", action)
            assertTrue(body.contains("<u:Pause xmlns:u=\"$type\"><InstanceID>0</InstanceID></u:Pause>"))
            assertTrue(!controller.handler.hasMessages(-1))
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            http.stop(0)
        }
    }
}
