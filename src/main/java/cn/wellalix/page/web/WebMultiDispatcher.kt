/*
 * Dispatches a two-argument call to one of four behaviours selected by kind, using four values
 * captured at construction. Kind 0 forwards to WebPage.onSecureTipsConfirm, kind 1 wires a
 * dialog's buttons, and kind 2 emits a two-item Compose dropdown menu. Any other kind parses one
 * attribute of a zip NTFS extra field. Each kind needs arguments of exactly the types it casts to,
 * or the call throws ClassCastException.
 */
@file:Suppress("UNCHECKED_CAST")

package cn.wellalix.page.web

import android.app.Dialog
import android.view.View
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ComposeView
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.apps.utils.ClearDataClickListener
import cn.obsavan.apps.utils.DismissClickListener3
import cn.obsavan.gecko.已装火狐扩展
import cn.obsavan.mbrowser.R
import cn.obsavan.apps.App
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

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (kind) {
            0 -> WebPage.onSecureTipsConfirm(first as String, second as WebKt, third as WebPage, fourth as ComposeView, p1 as Boolean, p2 as Boolean)
            1 -> {
                // btn0 gets a mode-0 ClearDataClickListener holding both script rows and the
                // result reference, and btn1 gets a dismiss listener. The dialog is not shown
                // here.
                val view = first as View; val script = second as WebScriptSql; val otherScript = third as WebScriptSql; val resultRef = fourth as Ref.ObjectRef<*>
                val dialog = p1 as Dialog
                view.findViewById<View>(R.id.btn0).setOnClickListener(ClearDataClickListener(dialog, script, otherScript, resultRef, 0))
                view.findViewById<View>(R.id.btn1).setOnClickListener(DismissClickListener3(dialog, 1))
                Unit
            }
            2 -> {
                val extension = first as 已装火狐扩展; val callback = second as (Any?) -> Any?; val action = third as () -> Any?; val state = fourth as MutableState<*>
                // The extension row's more-menu: its options page, then uninstall.
                val content: @Composable () -> Unit = {
                    DropdownMenuItem(text = { Text(App.getString(R.string.扩展设置)) }, onClick = remember(extension, callback) { androidx.compose.foundation.lazy.d(extension, 4, state, callback) }::invoke)
                    DropdownMenuItem(text = { Text(App.getString(R.string.卸载)) }, onClick = remember(extension, action) { androidx.compose.foundation.relocation.a_2(state, 4, extension, action) })
                }
                (content as (Composer, Int) -> Unit)(p1 as Composer, p2 as Int)
                Unit
            }
            else -> {
                // p1 is the attribute tag and p2 its data size. Only tag 0x0001 is read: its 24
                // bytes are three little-endian 64-bit times, stored in file order as last
                // modified, last accessed and created.
                val lastModifiedRef = first as Ref.ObjectRef<Any?>
                val source = second as BufferedSource
                val lastAccessedRef = third as Ref.ObjectRef<Any?>
                val createdRef = fourth as Ref.ObjectRef<Any?>
                val headerId = p1 as Int
                val dataSize = p2 as Long
                when (headerId) {
                    0x0001 -> {
                        // Returning null instead of Unit rejects the attribute. This happens when
                        // tag 0x0001 appears a second time or when its size differs from 24 (three
                        // 8-byte values).
                        if (lastModifiedRef.element != null) {
                            Logger2.v("bad zip: NTFS extra attribute tag 0x0001 repeated")
                            return null
                        }
                        if (dataSize != 24L) {
                            Logger2.v("bad zip: NTFS extra attribute tag 0x0001 size != 24")
                            return null
                        }
                        lastModifiedRef.element = source.readLongLe()
                        lastAccessedRef.element = source.readLongLe()
                        createdRef.element = source.readLongLe()
                    }
                }
                // For any tag other than 0x0001, nothing is read from source and Unit is returned.
                Unit
            }
        }
    }
}
