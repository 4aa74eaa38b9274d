/*
 * Gathers helpers for typed reads from org.json objects chosen by the val_* byte codes,
 * progression-end arithmetic, visible-line bounds of an edit text, span replacement, JSON
 * pretty-printing, highlighter choice, audio packet assembly and the notification permission
 * request. getJsonValueOr parses a string and hands over to getJsonValue, which getIntOr and
 * getStringOr also wrap, so every typed read falls back to its default on the same conditions.
 * requestNotificationPermission shares the requested flag, activity reference and launcher held in
 * DownloadPermissionState. An instance only serves as a Gson ObjectConstructor whose type picks
 * the collection it builds, and it can store a view's screen position in ConfStore.
 */
package cn.obsavan.apps.utils

import android.content.pm.PackageManager
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import androidx.activity.ComponentActivity
import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView
import androidx.core.content.ContextCompat
import cn.nr19.browser.core.download.DownloadPermissionState
import com.google.gson.internal.ObjectConstructor
import factory.InstanceFactory
import highlight.CssHighlighter
import highlight.Highlighter
import highlight.HtmlHighlighter
import highlight.JsHighlighter
import kotlin.math.abs
import kotlin.reflect.jvm.internal.impl.builtins.StandardNames
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.TypeParameterDescriptor
import kotlin.reflect.jvm.internal.impl.resolve.descriptorUtil.DescriptorUtilsKt
import kotlin.reflect.jvm.internal.impl.resolve.InlineClassesUtilsKt
import kotlin.reflect.jvm.internal.impl.types.typeUtil.TypeUtilsKt
import kotlin.reflect.jvm.internal.impl.types.KotlinType
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import cn.obsavan.apps.conf.ConfStore
import app.files.ViewHelper
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * 64位Int
 * */
@Suppress("UNUSED")
const val val_int64: Byte = 2

/**
 * Int
 * */
@Suppress("UNUSED")
const val val_int8: Byte = 1

/**
 * 双精度浮点型
 * */
@Suppress("UNUSED")
const val val_double: Byte = 3

/**
 * utf字符串
 * */
@Suppress("UNUSED")
const val val_string: Byte = 4

/**
 * JsonObject
 * */
@Suppress("UNUSED")
const val val_json_object: Byte = 5

/**
 * JsonArray
 * */
@Suppress("UNUSED")
const val val_json_array: Byte = 6
/**
 * Codes passed as tp to getJsonValue; each picks one org.json getter, and any other byte makes the
 * read return default.
 */
const val val_bool: Byte = 0

@Suppress("UNUSED")
open class AppUtils(val type: Int): ObjectConstructor<Any>, InstanceFactory {

    companion object {
        /**
         * 获取json中的值
         * @param tp 0:bool 1:int 2:long 3:double 4:String 5:JsonObject 6:JsonArray
         * */
        @Suppress("UNUSED")
        fun <T> getJsonValue(jo1: JSONObject?, name: String?, default: T, tp: Byte): T? {
            // A null object or a null or empty name returns default before any lookup, so nothing
            // is logged in those cases.
            if (jo1 == null||name==null||name.isEmpty()) return default
            return try {
                // T is erased, so the cast is unchecked: if tp and T disagree, for example
                // val_int64 with an Int default, the error appears where the caller uses the
                // value.
                when (tp) {
                    val_bool -> jo1.getBoolean(name)
                    val_int8 -> jo1.getInt(name)
                    val_int64 -> jo1.getLong(name)
                    val_double -> jo1.getDouble(name)
                    val_string -> jo1.getString(name)
                    val_json_object -> jo1.getJSONObject(name)
                    val_json_array -> jo1.getJSONArray(name)
                    else -> default
                } as T
            } catch (e: JSONException) {
                // A missing key or a value that cannot be converted throws JSONException, so the
                // caller cannot tell it apart from a stored value equal to default.
                e.printStackTrace()
                default
            }
        }

        /**
         * @param jo1 json字符串
         * @param name 标签名
         * @param default 默认值
         * */
        fun <T> getJsonValueOr(
            jo1: String?,
            name: String,
            default: T,
            tp: Byte
        ): T? {
            // The string is parsed again on each call, and malformed JSON ends in the catch below
            // with default.
            if (jo1 == null||jo1.isEmpty()||name.isEmpty()) return default
            return try {
                val jo = JSONObject(jo1)
                getJsonValue(jo, name, default, tp)
            } catch (e: JSONException) {
                e.printStackTrace()
                default
            }
        }

        /**
         * @param jo json对象
         * @param name 标签名
         * @param default 默认值
         * */
        @Suppress("UNUSED")
        fun getIntOr(jo: JSONObject?, name: String?, default: Int): Int {
            return getJsonValue(
                jo,
                name,
                default,
                val_int8
            ) as Int
        }


        /**
         * @param jo json对象
         * @param name 标签名
         * @param default 默认值
         * */
        @Suppress("UNUSED")
        fun getStringOr(jo: JSONObject?, name: String?, default: String?): String? {
            return getJsonValue(
                jo,
                name,
                default,
                val_string
            )
        }

        /**
         * 计算从 start 到 end、步进为 step 的序列中最后一个元素
         * @param start 开始位置
         * @param end 结束位置
         * @param step 步进值
         * */
        @Suppress("UNUSED")
        fun alignToStep(start: Int, end: Int, step: Int): Int {
            // For a positive step the result is the largest start + k*step not above end; residues
            // are moved into 0 until step so negative inputs work: start 0, end 10, step 3 gives
            // endMod 1, startMod 0, diff 1, result 9.
            if (step > 0) {
                if (start < end) {
                    val endMod = end % step
                    val endPositive = if (endMod < 0) endMod + step else endMod
                    val startMod = start % step
                    val diff = (endPositive - (if (startMod < 0) startMod + step else startMod)) % step
                    return end - (if (diff < 0) diff + step else diff)
                }
            } else {
                // A zero step throws IllegalArgumentException.
                if (step >= 0) {
                    throw IllegalArgumentException("Step is zero.")
                }
                // For a negative step the result is the smallest start + k*step not below end:
                // start 10, end 0, step -3 gives negStep 3, startPositive 1, endMod 0, diff 1,
                // result 1 from 10, 7, 4, 1.
                if (start > end) {
                    val negStep = -step
                    val startMod = start % negStep
                    val startPositive = if (startMod < 0) startMod + negStep else startMod
                    val endMod = end % negStep
                    val diff = (startPositive - (if (endMod < 0) endMod + negStep else endMod)) % negStep
                    return (if (diff < 0) diff + negStep else diff) + end
                }
            }
            // Reached when the range is empty or a single point in the step's direction; end is
            // returned as is.
            return end
        }


        fun requestNotificationPermission() {
            // The runtime notification permission exists only from API 33, and no request is made
            // while DownloadPermissionState.requested is true.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || DownloadPermissionState.requested) return
            // The held object must be a ComponentActivity or the cast throws; a null result skips
            // the request without setting the flag.
            val activity = DownloadPermissionState.activityRef?.get() as ComponentActivity?
            if (activity != null && ContextCompat.checkSelfPermission(
                    activity,
                    "android.permission.POST_NOTIFICATIONS"
                ) != PackageManager.PERMISSION_GRANTED && !activity.isFinishing && !activity.isDestroyed) {
                // The flag is set only when a live activity exists and the permission is not yet
                // granted, so a missing activity leaves a later call
                // free to retry.
                DownloadPermissionState.requested = true
                // The flag is set before the launch is posted to the UI thread, so a second call
                // in between already returns early.
                activity.runOnUiThread { DownloadPermissionState.permissionLauncher?.launch("android.permission.POST_NOTIFICATIONS") }
            }
        }


        fun checkParallelism(parallelism: Int) {
            // 0 and every negative value throw.
            if (parallelism >= 1) return
            throw IllegalArgumentException("Expected positive parallelism level, but got $parallelism")
        }

        fun isNonNullableType(receiver: KotlinType): Boolean {
            val descriptor = receiver.constructor.declarationDescriptor
            if (descriptor != null && InlineClassesUtilsKt.isInlineClass(descriptor)
                && DescriptorUtilsKt.getFqNameSafe(descriptor as ClassDescriptor) != StandardNames.RESULT_FQ_NAME) {
                return true
            }
            // Otherwise only a type parameter is followed, recursively through its representative
            // upper bound; anything else yields false.
            val typeParameter = receiver.constructor.declarationDescriptor as? TypeParameterDescriptor ?: return false
            return isNonNullableType(TypeUtilsKt.getRepresentativeUpperBound(typeParameter))
        }

        @Suppress("UNUSED")
        fun getLastVisibleLine(editText: AppCompatMultiAutoCompleteTextView): Int {
            val height = editText.getLineHeight()
            if (height != 0) {
                // Counts lines from the top to the bottom of the visible area and adds one:
                // scrollY 0, height 500, line height 50 give 11, clamped to 7 for an eight-line
                // text.
                val line = abs((editText.getScrollY() + editText.getHeight()) / height)+1
                if (line < 0) return 0
                return if (line >= editText.getLineCount()) {
                    editText.getLineCount() - 1
                } else {
                    line
                }
            }
            return 0
        }

        /**
         * 获取声音时间戳
         * @param chunk 声音数据
         * */
        @Suppress("UNUSED")
        fun buildAudioPackets(chunk: ByteArray): ArrayList<ByteArray> {
            val sampleRate = 48000 // 采样率
            // chunk must hold at least 12 bytes; byte 10 is the low byte, so the count ranges 0 to
            // 65535.
            val samplesPerChannel = ((chunk[11].toInt() and 0xFF) shl 8) or (chunk[10].toInt() and 0xFF) // 从第10、11字节读取样本数（小端）
            // toNanos returns Long, so the product does not overflow: 960 samples give 20,000,000
            // ns.
            val chunkDurationNs = samplesPerChannel * TimeUnit.SECONDS.toNanos(1) / sampleRate // 数据块的播放时长，单位：纳秒
            // Both longs are written in native byte order, not the little-endian order the sample
            // count was read in.
            val chunkDurationB = ByteBuffer.allocate(Long.SIZE_BYTES).order(ByteOrder.nativeOrder()).putLong(chunkDurationNs).array()

            // 固定的基准PTS为80毫秒，单位：纳秒
            val ptsBase = 80000000L
            val ptsBaseB = ByteBuffer.allocate(Long.SIZE_BYTES).order(ByteOrder.nativeOrder()).putLong(
                ptsBase).array() // 按本机字节序写为8字节


            // Positions are fixed: index 0 is the chunk array itself, index 1 the duration, index
            // 2 the base PTS.
            val pkts=ArrayList<ByteArray>(3)
            pkts.add(chunk)
            pkts.add(chunkDurationB)
            pkts.add(ptsBaseB)
            return pkts
        }

        @Suppress("UNUSED")
        fun applySpanOnce(
            editable: SpannableStringBuilder, span: Any, start: Int, end: Int
        ) {
            // getSpans returns every span of this class overlapping the range, but only one with
            // exactly this range and SPAN_EXCLUSIVE_EXCLUSIVE is removed, so re-applying a style
            // replaces it without stacking, while neighbouring spans stay.
            val oldSpans = editable.getSpans(start, end, span.javaClass)
            for (oldSpan in oldSpans) {
                if (editable.getSpanStart(
                        oldSpan
                    ) == start && editable.getSpanEnd(
                        oldSpan
                    ) == end && editable.getSpanFlags(
                        oldSpan
                    ) == Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                ) {
                    editable.removeSpan(oldSpan)
                }
            }
            editable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }


        /**
         * 获取Highlighter
         * @param mode 模式
         * @return Highlighter 代码高亮管理
         * */
        @Suppress("UNUSED")
        fun getHighlighterForMode(mode: String): Highlighter {
            // Case is ignored, and any unknown mode falls back to a new JsHighlighter.
            return when (mode.lowercase(Locale.getDefault())) {
                "js", "javascript" -> JsHighlighter()
                "html" -> HtmlHighlighter()
                "css" -> CssHighlighter()
                else -> JsHighlighter()
            }
        }

        @Suppress("UNUSED")
        fun prettyPrintJson(text: String): String {
            try {
                // Only the first non-whitespace character decides: '{' parses an object, '[' an
                // array, anything else returns the text unchanged, as does a parse failure.
                for (i in text.indices) {
                    val char = text[i]
                    if (char == '{') {
                        return JSONObject(text).toString(4)
                    } else if (char == '[') {
                        return JSONArray(text).toString(4)
                    } else if (!Character.isWhitespace(char)) {
                        break
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return text
        }

        @Suppress("UNUSED")
        fun getFirstVisibleLine(editText: AppCompatMultiAutoCompleteTextView): Int {
            val height = editText.getLineHeight()
            if (height != 0) {
                // Integer division gives the top line: scrollY 120 with line height 50 yields 2,
                // then clamped to the last index.
                val line = editText.getScrollY() / height
                if (line < 0) return 0
                return if (line >= editText.getLineCount()) {
                    editText.getLineCount() - 1
                } else {
                    line
                }
            }
            return 0
        }

    }

    override fun construct(): Any {
        // Each call builds a new empty collection: type 3 a ConcurrentHashMap, every other value
        // an ArrayList.
        return when (type) {
            0 -> {
                ArrayList<Any>()
            }
            3 -> {
                ConcurrentHashMap<Any, Any>()
            }
            else -> {
                ArrayList<Any>()
            }
        }
    }


    /*
     * 保存悬浮窗拖动后的位置偏移
     * */
    fun saveFloatOffset(view: View) {
        // Screen X and Y are converted with toInt and stored under floatOffsetX and floatOffsetY.
        ConfStore.putInt(ViewHelper.getScreenX(view).toInt(), "floatOffsetX")
        ConfStore.putInt(ViewHelper.getScreenY(view).toInt(), "floatOffsetY")
    }
}
