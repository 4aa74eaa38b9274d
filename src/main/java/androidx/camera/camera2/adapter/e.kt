package androidx.camera.camera2.adapter

import android.view.View
import android.widget.EditText
import androidx.camera.core.SurfaceRequest
import androidx.compose.foundation.lazy.j_2
import androidx.concurrent.futures.CallbackToFutureAdapter
import app.decoder.AudioSyncLock
import app.files.CommonUtils
import app.files.ViewHelper
import app.menu.PointMenuLauncher
import app.playback.MediaListener
import app.registry.RequestTracker
import app.selection.TrackChooser
import app.subtitle.SubtitleCues
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.BookmarkActionHandler
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.FvExtend
import cn.obsavan.page.extend.FvSettingsView
import cn.obsavan.page.ivue.listview.ListView
import cn.nr19.u.view.list.list_ed.EdListView
import com.chad.library.adapter.base.d
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.util.ListenerSet
import java.io.File
import java.io.IOException
import java.util.concurrent.atomic.AtomicReference
import java.util.function.Function
import kotlinx.coroutines.k1
import org.apache.commons.io.FileUtils
import org.apache.commons.io.function.IOFunction
import org.apache.commons.io.function.IOQuadFunction
import org.apache.commons.io.function.IOSupplier
import org.apache.commons.io.function.IOTriFunction
import org.apache.commons.lang3.function.TriFunction

/** Shared callback; [a] selects which of the implemented behaviours applies. */
@Suppress("UNCHECKED_CAST")
class e(
    @JvmField val b: Any?,
    @JvmField val c: Any?,
    @JvmField val a: Int
) : CallbackToFutureAdapter.Resolver<Any?>,
    d.d_2,
    d.c_2,
    IOSupplier<Any?>,
    IOFunction<Any?, Any?>,
    IOQuadFunction<Any?, Any?, Any?, Any?, Any?>,
    IOTriFunction<Any?, Any?, Any?, Any?>,
    TriFunction<Any?, Any?, Any?, Any?>,
    ListenerSet.Event<Any?> {

    /**
     * A value of 0 takes the coroutine path; any other value expects b to be an AtomicReference
     * and c a String, and a mismatch throws ClassCastException.
     */
    override fun attachCompleter(p0: CallbackToFutureAdapter.Completer<Any?>): Any? {
        return if (a == 0) {
            CoroutineAdaptersKt.a(b as k1, c, p0)
        } else {
            SurfaceRequest.c(b as AtomicReference<CallbackToFutureAdapter.Completer<Any?>>, c as String, p0)
        }
    }

    /**
     * The result is always false and does not depend on a.
     */
    override fun e(p0: d<*, *>, p1: View, p2: Int): Boolean {
        val extend = b as FvExtend
        val listView = c as ListView
        // The x value is the list's stored downX, while y is computed from the clicked view's
        // screen position.
        extend.onItemLongClick(listView.downX, ViewHelper.getScreenY(p1), listView, p2)
        return false
    }

    override fun n(p0: d<*, *>, p1: View, p2: Int) {
        // Only 3 takes the settings path; every other code expects b to be an EdListView and c a
        // RequestTracker.
        if (a == 3) {
            val handler = BookmarkActionHandler(b as FvSettingsView, c as ListView, p2, 3)
            DialogUtils2.showAnchoredMenu(p1, handler, App.getString2(R.string.编辑), App.getString2(R.string.删除))
            return
        }
        val edListView = b as EdListView
        val tracker = c as RequestTracker
        // A position with no item ends the click without any action.
        val item = edListView.getItemAt(p2) ?: return

        if (item.type == 0) {
            val downX = edListView.downX
            val screenY = ViewHelper.getScreenY(p1)
            // Type-0 items act only when sign is "视图"; other type-0 items do nothing.
            if (item.sign == "视图") {
                (tracker.pending as PointMenuLauncher).invoke(downX, screenY, j_2(item, edListView, p2, 14))
            }
        } else {
            // Any view that is not an EditText, including none, is ignored.
            val et = edListView.nAdapter?.m(p2, R.id.value)
            if (et is EditText) {
                et.requestFocus()
                et.isFocusable = true
                // The cursor is placed at the end of the existing text.
                et.setSelection(et.text.length)
                CommonUtils.toggleKeyboard(et.context, et, false)
            }
        }
    }

    override fun get(): Any? {
        return FileUtils.a(b as File, c as File)
    }

    override fun apply(p0: Any?): Any? {
        // With 5, c must be a java.util.function.Function; otherwise it must be an IOFunction.
        return if (a == 5) IOFunction.s(b as IOFunction<Any?, Any?>, c as Function<Any?, Any?>, p0) else IOFunction.i(b as IOFunction<Any?, Any?>, c as IOFunction<Any?, Any?>, p0)
    }

    override fun apply(p0: Any?, p1: Any?, p2: Any?): Any? {
        // With 8, b must be an IOTriFunction; otherwise it must be a TriFunction.
        return if (a == 8) IOTriFunction.b(b as IOTriFunction<Any?, Any?, Any?, Any?>, c as IOFunction<Any?, Any?>, p0, p1, p2) else TriFunction.a(b as TriFunction<Any?, Any?, Any?, Any?>, c as Function<Any?, Any?>, p0, p1, p2)
    }

    @Throws(IOException::class)
    override fun apply(p0: Any?, p1: Any?, p2: Any?, p3: Any?): Any? {
        return IOQuadFunction.f(b as IOQuadFunction<Any?, Any?, Any?, Any?, Any?>, c as IOFunction<Any?, Any?>, p0, p1, p2, p3)
    }

    override fun invoke(listener: Any?) {
        val listener2 = listener as MediaListener
        // Codes 10 to 15 are matched explicitly; any other value, including an unexpected one,
        // falls through to the track-selection case.
        when (a) {
            10 -> listener2.onPlayerError((b as MediaListener.EventInfo), c as PlaybackException)
            11 -> listener2.onTracksChanged((b as MediaListener.EventInfo), c as Tracks)
            12 -> listener2.onCues((b as MediaListener.EventInfo), c as SubtitleCues)
            13 -> {
                val e = b as MediaListener.EventInfo
                val d = c as AudioSyncLock
                // Both callbacks fire with the same arguments, audio first and decoder second,
                // passing 1 as the extra argument.
                listener2.onAudioDisabled(e, d)
                listener2.onDecoderDisabled(e, 1, d)
            }
            // Code 14 also reports cues, but here c is a plain list rather than a SubtitleCues.
            14 -> listener2.onCues((b as MediaListener.EventInfo), c as List<Nothing>)
            15 -> listener2.onDrmSessionManagerError((b as MediaListener.EventInfo), c as Exception)
            else -> listener2.onTrackSelectionParametersChanged((b as MediaListener.EventInfo), c as TrackChooser.FormatInfo)
        }
    }
}
