package dlna

import cast.CastController
import java.net.HttpURLConnection
import java.net.URL
import org.fourthline.cling.model.meta.Service

/**
 * Pauses playback on the renderer: one Pause call to its AVTransport service, the same SOAP
 * request form cast.PushTask sends. A failed call posts message -1 to the controller's handler.
 */
class TransportTask(
    private val controller: CastController,
    private val service: Service<*, *>
) : Runnable {
    override fun run() {
        try {
            val type = service.serviceType
            val body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
                "<s:Body><u:Pause xmlns:u=\"$type\"><InstanceID>0</InstanceID></u:Pause></s:Body></s:Envelope>"
            val conn = URL(service.controlURL).openConnection() as HttpURLConnection
            try {
                conn.requestMethod = "POST"
                conn.doOutput = true
                conn.connectTimeout = 5000
                conn.readTimeout = 5000
                conn.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"")
                conn.setRequestProperty("SOAPACTION", "\"$type#Pause\"")
                conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                val code = conn.responseCode
                if (code !in 200..299) throw IllegalStateException("Pause: HTTP $code")
            } finally {
                conn.disconnect()
            }
        } catch (e: Exception) {
            controller.handler.obtainMessage(-1, e).sendToTarget()
        }
    }
}
