/*
 * run makes two SOAP calls to the renderer in order, both on instance 0: first SetAVTransportURI
 * with the URL and its metadata, then Play at speed 1. If the first call throws, Play is never
 * sent. Any exception from either call goes to the controller's handler as message -1 with the
 * exception as obj, and a CastListener on that controller shows it as a toast.
 */
package cast

import android.text.TextUtils
import java.net.HttpURLConnection
import java.net.URL
import org.fourthline.cling.model.meta.Service

/**
 * Sends the media URL and its DIDL-Lite metadata to the renderer's AVTransport service
 * (SetAVTransportURI) and starts playback (Play). A failed call posts message -1 to the
 * controller's handler.
 */
class PushTask(
    private val controller: CastController,
    private val service: Service<*, *>,
    private val url: String,
    private val metadata: String
) : Runnable {
    override fun run() {
        try {
            // url and metadata are escaped because they travel as text inside the XML body. The
            // DIDL-Lite metadata is XML itself and would otherwise break the envelope.
            invoke(service, "SetAVTransportURI",
                "<InstanceID>0</InstanceID><CurrentURI>${TextUtils.htmlEncode(url)}</CurrentURI>" +
                    "<CurrentURIMetaData>${TextUtils.htmlEncode(metadata)}</CurrentURIMetaData>")
            invoke(service, "Play", "<InstanceID>0</InstanceID><Speed>1</Speed>")
        } catch (e: Exception) {
            controller.handler.obtainMessage(-1, e).sendToTarget()
        }
    }

    companion object {
        /** One SOAP action on the service's control URL; a status other than 2xx throws. */
        fun invoke(service: Service<*, *>, action: String, arguments: String) {
            val type = service.serviceType
            val body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
                "<s:Body><u:$action xmlns:u=\"$type\">$arguments</u:$action></s:Body></s:Envelope>"
            val conn = URL(service.controlURL).openConnection() as HttpURLConnection
            try {
                conn.requestMethod = "POST"
                conn.doOutput = true
                conn.connectTimeout = 5000
                conn.readTimeout = 5000
                conn.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"")
                // The header names the same type and action as the body, for example
                // "urn:schemas-upnp-org:service:AVTransport:1#Play" for Play.
                conn.setRequestProperty("SOAPACTION", "\"$type#$action\"")
                conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                val code = conn.responseCode
                // Only 2xx passes. A SOAP fault, usually sent as HTTP 500, throws here and so
                // reaches the catch in run.
                if (code !in 200..299) throw IllegalStateException("$action: HTTP $code")
            } finally {
                // Runs on success and on failure, so no connection stays open after a throw.
                conn.disconnect()
            }
        }
    }
}
