package app.compat

import android.widget.TextView

import androidx.camera.camera2.impl.CameraCallbackMap
import androidx.camera.camera2.pipe.RequestMetadata
import androidx.camera.core.impl.CameraCaptureCallback
import androidx.media3.common.util.Util

import cn.wellalix.page.web.WebDialogCallback
import cn.obsavan.page.web.fanyi.BingFanyi

import com.google.android.exoplayer2.d0
import com.google.android.exoplayer2.j0_2
import com.google.android.exoplayer2.drm.c_2
import com.google.common.util.concurrent.SettableFuture

import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicInteger

import kotlin.jvm.internal.Ref

import media.MediaFrame
import okhttp3.internal.connection.e
import player.MediaListener

/** Runnable that performs one of several posted actions, selected by [kind]. */
class DispatchRunnable2(
    val first: Any?,
    val kind: Int,
    val second: Any?,
    val third: Any?,
) : Runnable {
    /**
     * Each branch casts first, second and third to the types its kind expects. A mismatched triple
     * throws ClassCastException when the runnable runs, not when it is built.
     */
    override fun run() {
        // Any kind other than 0 to 4 falls to the last branch, so an unexpected value is handled
        // as a format change.
        when (kind) {
            0 -> run {
                val event = first as c_2.a_2
                val manager = second as c_2
                val throwable = third as Exception
                manager.s(event.a, event.b, throwable)
            }
            1 -> run {
                CameraCallbackMap.p(first as CameraCaptureCallback, second as CameraCallbackMap, third as RequestMetadata)
            }
            2 -> run {
                Util.a(
                    first as SettableFuture<Any?>,
                    second as Runnable,
                    third,
                )
            }
            3 -> run {
                BingFanyi.onFailureOrRetry(first as e, second as AtomicInteger, third as CompletableFuture<String>)
            }
            4 -> run {
                val callback = first as WebDialogCallback
                val index = second as Ref.IntRef
                val view = third as TextView
                // index.element is read when the runnable runs, so a later write to the shared
                // IntRef is the value the callback receives.
                callback.invoke(index.element, view)
            }
            else -> run {
                val holder = first as MediaListener.ListenerHolder
                val format = second as j0_2
                val frame = third as MediaFrame
                val listener: d0.b_2 = holder.listener
                (com.google.android.exoplayer2.util.Util.castNonNull(listener) as MediaListener).onFormatChanged(format, frame)
            }
        }
    }
}
