@file:Suppress("UNCHECKED_CAST")

package cn.wellalix.page.web

import android.app.Dialog
import android.view.View
import androidx.compose.material3.AndroidMenu_androidKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.ui.platform.ComposeView
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.apps.utils.ClearDataClickListener
import cn.obsavan.apps.utils.DismissClickListener3
import cn.obsavan.gecko.已装火狐扩展
import cn.obsavan.mbrowser.R
import cn.obsavan.page.compose.ComposableLambdaHolderH
import kotlin.jvm.internal.Ref
import okio.BufferedSource
import logging.Logger2

/**
 * Runs one of several captured callbacks, picked by [kind].
 */
class WebMultiDispatcher(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val kind: Int,
) : (Any?, Any?) -> Any? {

    /**
     * Each kind expects fixed types in the four captured fields and in p1/p2. A mismatch fails the
     * cast with ClassCastException rather than being skipped.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (kind) {
            0 -> WebPage.onSecureTipsConfirm(first as String, second as WebKt, third as WebPage, fourth as ComposeView, p1 as Boolean, p2 as Boolean)
            1 -> {
                val view = first as View; val script = second as WebScriptSql; val otherScript = third as WebScriptSql; val resultRef = fourth as Ref.ObjectRef<*>
                val dialog = p1 as Dialog
                view.findViewById<View>(R.id.btn0).setOnClickListener(ClearDataClickListener(dialog, script, otherScript, resultRef, 0))
                view.findViewById<View>(R.id.btn1).setOnClickListener(DismissClickListener3(dialog, 1))
                Unit
            }
            2 -> {
                val extension = first as 已装火狐扩展; val callback = second as (Any?) -> Any?; val action = third as () -> Any?; val state = fourth as MutableState<*>
                val composer = p1 as Composer
                val changed = p2 as Int
                // Compose skip check. If the low two bits of changed are 0b10, the inputs are
                // unchanged and the body may be skipped. The skip branch must call skipToGroupEnd
                // so the composer's slot table stays aligned.
                if (composer.shouldExecute((changed and 0x3) != 0x2, changed and 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        // The numeric key and the label identify this group in traces.
                        // traceEventEnd below must pair with this start.
                        ComposerKt.traceEventStart(1877006668, changed, -1, "cn.obsavan.page.compose.\u706b\u72d0\u884c\u89c6\u56fe.<anonymous> (\u811a\u672c\u7ba1\u7406\u754c\u9762.kt:455)")
                    }
                    val firstText: ComposableLambda = ComposableLambdaHolderH.firstItemText
                    // Each click lambda is rebuilt only when its captured inputs change. Otherwise
                    // the remembered instance is reused, so DropdownMenuItem sees a stable lambda
                    // and does not recompose needlessly.
                    val firstInvalid = composer.changedInstance(extension) or composer.changed(callback)
                    var firstClick = composer.rememberedValue()
                    if (firstInvalid || firstClick === Composer.Empty) {
                        firstClick = androidx.compose.foundation.lazy.d(extension, 4, state, callback)
                        composer.updateRememberedValue(firstClick)
                    }
                    // The trailing ints are Compose's changed and default masks. 0x1fc sets bits 2
                    // to 8, one for each of the seven optional arguments passed as null/false, so
                    // those arguments take their defaults.
                    AndroidMenu_androidKt.DropdownMenuItem(firstText as (Composer, Int) -> Unit, firstClick as () -> Unit, null, null, null, false, null, null, null, composer, 6, 0x1fc)
                    val secondText: ComposableLambda = ComposableLambdaHolderH.secondItemText
                    val secondInvalid = composer.changedInstance(extension) or composer.changed(action)
                    var secondClick = composer.rememberedValue()
                    if (secondInvalid || secondClick === Composer.Empty) {
                        secondClick = androidx.compose.foundation.relocation.a_2(state, 4, extension, action)
                        composer.updateRememberedValue(secondClick)
                    }
                    AndroidMenu_androidKt.DropdownMenuItem(secondText as (Composer, Int) -> Unit, secondClick as () -> Unit, null, null, null, false, null, null, null, composer, 6, 0x1fc)
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd()
                    }
                } else { composer.skipToGroupEnd() }
                Unit
            }
            else -> {
                val lastModifiedRef = first as Ref.ObjectRef<Any?>
                val source = second as BufferedSource
                val lastAccessedRef = third as Ref.ObjectRef<Any?>
                val createdRef = fourth as Ref.ObjectRef<Any?>
                val headerId = p1 as Int
                val dataSize = p2 as Long
                // Only the NTFS extra tag 0x0001 is read. Other header ids are ignored and still
                // count as success (Unit).
                when (headerId) {
                    0x0001 -> {
                        // Returning null marks the extra field as malformed. A second 0x0001 tag
                        // must not overwrite times already read.
                        if (lastModifiedRef.element != null) {
                            Logger2.v("bad zip: NTFS extra attribute tag 0x0001 repeated")
                            return null
                        }
                        // Three 8-byte NTFS timestamps make 24 bytes. Any other size would
                        // misalign the three reads below.
                        if (dataSize != 24L) {
                            Logger2.v("bad zip: NTFS extra attribute tag 0x0001 size != 24")
                            return null
                        }
                        // Read order matters: modified, then accessed, then created, matching
                        // their layout in the tag.
                        lastModifiedRef.element = source.readLongLe()
                        lastAccessedRef.element = source.readLongLe()
                        createdRef.element = source.readLongLe()
                    }
                }
                Unit
            }
        }
    }
}
