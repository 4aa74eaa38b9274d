/*
 * Groups static helpers with one class that serves several callback interfaces at once. The
 * helpers build strings, throw exceptions with messages joined from their arguments, combine hash
 * values and close or release resources. Each instance stores an integer kind at construction.
 * Only invoke(listener) and k(bundle) read that kind to pick their behaviour. The other interface
 * methods always delegate to the same static call, whatever the kind.
 */
package androidx.camera.camera2.adapter

import android.content.res.TypedArray
import android.media.MediaDrm
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import androidx.camera.camera2.pipe.FrameCapture
import androidx.camera.camera2.pipe.internal.FrameDistributor
import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.colorspace.ColorSpaces
import androidx.compose.ui.graphics.colorspace.DoubleFunction
import androidx.compose.ui.node.LayoutNode
import androidx.media3.common.Player
import androidx.media3.common.audio.DefaultGainProvider
import androidx.media3.common.util.ListenerSet
import androidx.media3.common.util.Log
import app.ads.AdPlaybackState
import app.metadata.Metadata
import app.video.ColorInfo
import cn.obsavan.apps.utils.FunctionDispatcher
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.j0_2
import com.google.android.exoplayer2.m1_2
import com.google.android.exoplayer2.o0
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.cache.CacheKeyFactory
import com.google.android.exoplayer2.util.BundleableUtil
import com.google.android.exoplayer2.z0
import com.google.android.gms.internal.fido.zzaas
import java.io.File
import java.util.ArrayList
import java.util.ConcurrentModificationException
import java.util.concurrent.ExecutorService
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

/**
 * kind never changes after construction, and any value that matches no branch in invoke(listener)
 * or k(bundle) takes that method's else branch.
 */
class AdapterUtils(val kind: Int) : FrameDistributor.FrameStartedListener, DoubleFunction, ListenerSet.Event<Any?>,
    DefaultGainProvider.FadeProvider, com.google.android.exoplayer2.util.ListenerSet.Event<Any?>,
    com.google.android.exoplayer2.h.a_2, CacheKeyFactory {

    companion object {

        /**
         * The returned string is the whole buffer, including anything sb already held. For
         * example, sb "x=", i 3 and str "px" give "x=3px", and a null str appends "null".
         */
        @JvmStatic
        fun appendIntAndString(str: String?, i: Int, sb: StringBuilder): String {
            sb.append(i)
            sb.append(str)
            return sb.toString()
        }

        /**
         * The float is appended in its default text form, so sb "w", 1.5f and 'd' give "w1.5d".
         */
        @JvmStatic
        fun appendFloatAndChar(sb: StringBuilder, f: Float, c: Char): String {
            sb.append(f)
            sb.append(c)
            return sb.toString()
        }

        @JvmStatic
        fun updateAndApply(value: Int, composer: Composer, applyValue: Int, block: Function2<Any?, Int, Unit>) {
            // The remembered value is updated before apply runs the block with applyValue.
            composer.updateRememberedValue(value)
            composer.apply(applyValue, block)
        }

        @JvmStatic
        fun newCheckedBuilder(
            first: CharSequence,
            second: CharSequence,
            third: CharSequence,
            fourth: CharSequence,
            block: Function2<*, *, Unit?>
        ): StringBuilder {
            return StringBuilder()
        }

        @JvmStatic
        fun throwConcurrentModification() {
            // Never returns normally, and the exception carries no message.
            throw ConcurrentModificationException()
        }

        @JvmStatic
        fun combineHash(value: Int, first: Int, second: Int): Int {
            // Int addition wraps on overflow instead of failing.
            return zzaas.zzE(value) + first + second
        }

        @JvmStatic
        fun getAggregateChildKinds(node: LayoutNode): Int {
            // Reads the aggregate kind set from the head of the node's nodes chain.
            return node.nodes.head.aggregateChildKindSet
        }

        @JvmStatic
        fun failure(t: Throwable): Any {
            return Result.failure<Any?>(t)
        }

        @JvmStatic
        fun combineColorHash(color: Long, offset: Int, factor: Int): Int {
            // For a color hash of 10, offset 2 and factor 31 the result is (10 + 2) * 31 = 372,
            // and overflow wraps.
            return (Color.hashCode_impl(color) + offset) * factor
        }

        @JvmStatic
        fun appendFile(file: File?, string: String): String {
            // The file is appended after the string using its toString form, so a null file adds
            // "null".
            return StringBuilder(string).append(file).toString()
        }

        @JvmStatic
        fun createObjectRef(value: Any?): Ref.ObjectRef<Any?> {
            kotlin.f.b(value)
            return Ref.ObjectRef<Any?>()
        }

        @JvmStatic
        fun logWarning(tag: String, message: String?, msg: String?) {
            // The third argument, msg, is used as the log tag, and the logged text is tag followed
            // by message. For example ("Retry ", "3", "Net") logs "Retry 3" under the tag "Net".
            Log.w(msg, StringBuilder(tag).append(message).toString())
        }

        @JvmStatic
        fun throwIllegalArgumentWithMessage(tag: String, first: Any?, second: Any?) {
            // Null arguments appear as "null" in the message, for example ("id ", null, 7) gives
            // "id null7".
            val message =
                StringBuilder(tag).append(first).append(second).toString()
            throw IllegalArgumentException(message.toString())
        }

        @JvmStatic
        fun throwIllegalStateWithChar(value: Any?, charCode: Int, msg: String) {
            // charCode becomes a character, not a number, so msg "bad ", value 5 and charCode 41
            // give "bad 5)".
            val message = StringBuilder(msg).append(value).append(charCode.toChar()).toString()
            throw IllegalStateException(message.toString())
        }

        @JvmStatic
        fun throwIllegalArgumentWithValues(tag: Any?, message: Any?, formatArgs: Any?) {
            // The leading "" forces string concatenation, so (null, 1, 2) gives "null12".
            throw IllegalArgumentException("" + tag + message + formatArgs)
        }

        @JvmStatic
        fun throwRuntime(message: String?) {
            throw RuntimeException(message)
        }

        @JvmStatic
        fun throwIllegalStateWithValues(tag: String, message: Any?, formatArgs: Any?) {
            // The local message shadows the parameter only after its declaration, so this
            // initializer still reads the parameter.
            val message =
                tag + message + formatArgs
            throw IllegalStateException(message)
        }

        @JvmStatic
        fun closeCapture(capture: FrameCapture?) {
            // The first matching branch wins. Null matches no type check and reaches
            // FunctionDispatcher.throwEmptyArgument() along with every other unlisted type.
            when {
                capture is AutoCloseable -> capture.close()
                capture is ExecutorService -> {
                    val es = capture as ExecutorService
                    // The shared common pool is skipped, so it is never shut down here.
                    if (es !== ForkJoinPool.commonPool()) {
                        var isTerminated = es.isTerminated
                        if (!isTerminated) {
                            // shutdown refuses new tasks but lets queued and running ones finish.
                            es.shutdown()
                            // Keep waiting after an interrupt, then restore the interrupt flag.
                            var interrupted = false
                            while (!isTerminated) {
                                try {
                                    // Waits in one-day slices and loops until termination is
                                    // reported, so this call blocks for as long as the tasks keep
                                    // running.
                                    isTerminated = es.awaitTermination(1L, TimeUnit.DAYS)
                                } catch (e: InterruptedException) {
                                    // Only the first interrupt escalates to shutdownNow. Later
                                    // interrupts just continue the wait.
                                    if (!interrupted) {
                                        es.shutdownNow()
                                        interrupted = true
                                    }
                                }
                            }
                            if (interrupted) {
                                // Restores the interrupt status that the catch consumed, so
                                // callers can still see it.
                                Thread.currentThread().interrupt()
                            }
                        }
                    }
                }
                capture is TypedArray -> capture.recycle()
                capture is MediaMetadataRetriever -> capture.release()
                capture as Any? is MediaDrm -> (capture as Any? as MediaDrm).release()
                else -> FunctionDispatcher.throwEmptyArgument()
            }
        }
    }

    override fun getGainFactorAt(
        timeUs: Long,
        rampDurationAfterTimeUs: Long
    ): Float {
        // Both arguments pass through unchanged to DefaultGainProvider.b.
        return DefaultGainProvider.b(timeUs, rampDurationAfterTimeUs)
    }

    override fun invoke(listener: Any?) {

        // kind 16 calls onRenderedFirstFrame on a Player.Listener, and kind 21 calls
        // onSeekProcessed on a z0.c_2. Every other kind calls onRenderedFirstFrame on a z0.c_2. A
        // listener of the wrong type fails the cast with ClassCastException.
        when (kind) {
            16 -> {
                (listener as Player.Listener).onRenderedFirstFrame()
            }
            21 -> {
                (listener as z0.c_2).onSeekProcessed()
            }
            else -> {
                (listener as z0.c_2).onRenderedFirstFrame()
            }
        }
    }

    override fun buildCacheKey(spec: DataSpec): String {
        // Returns whatever CacheKeyFactory.a derives from the spec, so kind has no effect on the
        // key.
        return CacheKeyFactory.a(spec)
    }

    // Bundle keys are field indices written in base 36.
    override fun k(bundle: Bundle): com.google.android.exoplayer2.h {
        // kind 23 rebuilds a j0_2, kind 24 an o0.g and kind 25 a PlaybackException. Any other kind
        // builds an m1_2.b_2 period.
        when (kind) {
            23 -> {
                val builder = j0_2.a_2()
                // Set before any read so the getParcelable calls below can resolve their classes.
                BundleableUtil.ensureClassLoader(bundle)
                val id = bundle.getString(0.toString(36))
                val defaults = j0_2.K
                // String reads use ?:, so a missing key or a stored null both take the value from
                // j0_2.K. Numeric reads fall back to the default only when the key is absent.
                builder.a = id ?: defaults.a
                builder.b = bundle.getString(1.toString(36)) ?: defaults.b
                builder.c = bundle.getString(2.toString(36)) ?: defaults.c
                builder.d = bundle.getInt(3.toString(36), defaults.d)
                builder.e = bundle.getInt(4.toString(36), defaults.e)
                builder.f = bundle.getInt(5.toString(36), defaults.f_2)
                builder.g = bundle.getInt(6.toString(36), defaults.g)
                builder.h = bundle.getString(7.toString(36)) ?: defaults.j
                builder.i = bundle.getParcelable<Metadata>(8.toString(36)) ?: defaults.k
                builder.j = bundle.getString(9.toString(36)) ?: defaults.o
                // Keys at ten and above become letters in base 36, so 10 is "a" and 29 is "t".
                builder.k = bundle.getString(10.toString(36)) ?: defaults.p
                builder.l = bundle.getInt(11.toString(36), defaults.q)
                val initData: MutableList<ByteArray> = ArrayList()
                var i = 0
                // Reads byte arrays at j0_2.c(0), j0_2.c(1) and so on, stopping at the first
                // missing index. Entries after a gap are ignored, and no entries gives an empty
                // list.
                while (true) {
                    val data = bundle.getByteArray(j0_2.c(i))
                    if (data == null) {
                        break
                    }
                    initData.add(data)
                    i++
                }
                builder.m = initData
                // Unlike the fields above, this one and key 20 have no default and stay null when
                // absent.
                builder.n = bundle.getParcelable(13.toString(36))
                builder.o = bundle.getLong(14.toString(36), defaults.t)
                builder.p = bundle.getInt(15.toString(36), defaults.u)
                builder.q = bundle.getInt(16.toString(36), defaults.v)
                builder.r = bundle.getFloat(17.toString(36), defaults.w)
                builder.s = bundle.getInt(18.toString(36), defaults.x)
                builder.t = bundle.getFloat(19.toString(36), defaults.y)
                builder.u = bundle.getByteArray(20.toString(36))
                builder.v = bundle.getInt(21.toString(36), defaults.A)
                val colorInfoBundle = bundle.getBundle(22.toString(36))
                // Without the nested bundle, builder.w keeps its initial value. Inside it, missing
                // ints become -1, and key 3 is the third constructor argument while key 2 is the
                // fourth.
                if (colorInfoBundle != null) {
                    builder.w = ColorInfo(
                        colorInfoBundle.getInt(0.toString(36), -1),
                        colorInfoBundle.getInt(1.toString(36), -1),
                        colorInfoBundle.getByteArray(3.toString(36)),
                        colorInfoBundle.getInt(2.toString(36), -1)
                    )
                }
                builder.x = bundle.getInt(23.toString(36), defaults.C)
                builder.y = bundle.getInt(24.toString(36), defaults.D)
                builder.z = bundle.getInt(25.toString(36), defaults.E)
                builder.A = bundle.getInt(26.toString(36), defaults.F)
                builder.B = bundle.getInt(27.toString(36), defaults.G)
                builder.C = bundle.getInt(28.toString(36), defaults.H)
                builder.D = bundle.getInt(29.toString(36), defaults.I)
                return j0_2(builder)
            }
            24 -> {
                // All three fields have no defaults and are null when their keys are absent.
                val builder = o0.g.a_2()
                builder.a = bundle.getParcelable<Uri>(0.toString(36))
                builder.b = bundle.getString(1.toString(36))
                builder.c = bundle.getBundle(2.toString(36))
                return o0.g(builder)
            }
            // The exception reads its own fields from the bundle.
            25 -> return PlaybackException(bundle)
            else -> {
                // Missing keys give window index 0, position 0 and isPlaceholder false, and
                // duration falls back to -9223372036854775807L.
                val windowIndex = bundle.getInt(0.toString(36), 0)
                val durationUs = bundle.getLong(1.toString(36), -9223372036854775807L)
                val positionUs = bundle.getLong(2.toString(36), 0L)
                val isPlaceholder = bundle.getBoolean(3.toString(36))
                val adStateBundle = bundle.getBundle(4.toString(36))
                // A nested bundle is parsed by AdPlaybackState.CREATOR.k and cast. Without one,
                // AdPlaybackState.NONE is used.
                val adState = if (adStateBundle != null) {
                    AdPlaybackState.CREATOR.k(adStateBundle) as AdPlaybackState
                } else {
                    AdPlaybackState.NONE
                }
                val period = m1_2.b_2()
                period.h(null, null, windowIndex, durationUs, positionUs, adState, isPlaceholder)
                return period
            }
        }
    }

    /**
     * Delegates to ColorSpaces.f regardless of kind.
     */
    override fun invoke(value: Double): Double = ColorSpaces.f(value)
}
