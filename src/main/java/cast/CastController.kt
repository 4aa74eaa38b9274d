package cast

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import org.fourthline.cling.controlpoint.ControlPoint
import org.fourthline.cling.model.meta.Device

/**
 * Pushes media to the chosen renderer: the device, the thread the SOAP calls run on, and the
 * handler that status messages of a push are posted to.
 */
class CastController {
    lateinit var device: Device<*, *, *>
    var controlPoint: ControlPoint? = null
    /** Told of the status messages posted to [handler]. */
    var listener: CastListener? = null
    val handler = Handler(Looper.getMainLooper()) { listener?.handleMessage(it) ?: false }
    val executor: Executor = Executors.newSingleThreadExecutor()

    /** Drops the status messages still pending from the previous push. */
    fun reset() {
        handler.removeCallbacksAndMessages(null)
    }
}
