package dlna

import cast.CastController
import cast.PushTask
import org.fourthline.cling.model.meta.Service

/**
 * Pauses playback on the renderer: one Pause call to its AVTransport service, sent as cast.PushTask
 * sends its calls. A failed call posts message -1 to the controller's handler.
 */
class TransportTask(
    private val controller: CastController,
    private val service: Service<*, *>
) : Runnable {
    override fun run() {
        try {
            PushTask.invoke(service, "Pause", "<InstanceID>0</InstanceID>")
        } catch (e: Exception) {
            controller.handler.obtainMessage(-1, e).sendToTarget()
        }
    }
}
