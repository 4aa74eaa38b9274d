/*
 * Handles a server-sent-events request. Failures, responses failing response.d(), and bodies that
 * aren't text/event-stream go to engine.h. Otherwise a body-less copy goes to engine.d_3.c0 and
 * EventSourceReader reads events until readEvent returns false.
 */
package engine.sse

import io.ktor.client.engine.okhttp.f
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.internal.connection.RealCall
import util.ArrayChecks

class EventSourceCallback(
    client: OkHttpClient,
    val engine: f,
) : Callback {

    /**
     * Must be assigned before onResponse reaches this.call.j(), or the lateinit access throws.
     */
    lateinit var call: RealCall

    override fun onFailure(call: Call, e: IOException) {
        engine.h(this, e, null)
    }

    override fun onResponse(call: Call, response: Response) {
        response.use {
            if (!response.d()) {
                engine.h(this, null, response)
                return
            }

            val body = response.g!!
            val contentType = body.e()
            val isTextEventStream = contentType != null &&
                    contentType.b == "text" &&
                    contentType.c == "event-stream"

            if (!isTextEventStream) {
                engine.h(this, IllegalStateException("Invalid content-type: ${body.e()}"), response)
                return
            }

            this.call.j()

            val builder = response.e()
            // The copy passed on carries ArrayChecks.emptyBody in place of the live body, which
            // only the reader consumes.
            builder.g = ArrayChecks.emptyBody
            val eventSourceResponse = builder.a()

            val reader = EventSourceReader(body.f(), this)

            try {
                engine.d_3.c0(eventSourceResponse)

                while (reader.readEvent()) {
                    // Continue reading events.
                }
            } catch (e: Exception) {
                // A reading error is reported and returns early, so engine.g(null) runs only after
                // readEvent ends normally.
                engine.h(this, e, eventSourceResponse)
                return
            }

            engine.g(null)
        }
    }
}
