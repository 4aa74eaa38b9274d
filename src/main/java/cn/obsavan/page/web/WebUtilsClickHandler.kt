/*
 * Click handlers: a number editor that writes into a shared IntRef, a submit button that passes
 * form text on, and a TextView hook into WebUtils.
 */
package cn.obsavan.page.web

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import cn.wellalix.page.web.WebDialogCallback
import cn.wellalix.page.web.WebKt
import cn.wellalix.page.web.WebPage
import cn.obsavan.toolutils.utils.DialogUtils
import kotlin.jvm.internal.Ref
import com.blankj.utilcode.util.KeyboardUtils

class WUTcl(val text: String, val Many: Ref.IntRef, val pag: WebDialogCallback, val textView: TextView): View.OnClickListener{
    override fun onClick(view: View) {
        DialogUtils.showNumberEditDialog(text, "请输入 -2 - 2160 的整数", Many.element.toString()){
            val d = Many.element
            // Input that is not an integer keeps the old value: with 5 stored, typing abc leaves 5
            // and returns early, while typing 12 stores 12, relabels the view and calls pag with
            // 12.
            Many.element = it.toString().toIntOrNull()?:d
            // An unchanged value skips both the label update and the size callback.
            if (Many.element == d) {
                return@showNumberEditDialog Unit
            }
            textView.text = Many.element.toString()
            pag.invoke(Many.element, textView)
        }
    }
}

/**
 * The input text is trimmed but the second field is passed as typed, and the keyboard is hidden
 * only after the callback returns.
 */
fun submitClickListener(callback: (Int, Dialog, String, String) -> Unit, dialog: Dialog, input: TextView, other: TextView): View.OnClickListener =
    View.OnClickListener { view ->
        callback(1, dialog, input.text.toString().trim(), other.text.toString())
        KeyboardUtils.hideSoftInput(view)
    }

/**
 * 点击时交给 WebUtils 处理
 */
fun TextView.onClick2Handler(mWeb: WebKt,ctx: Context, page: WebPage){
    setOnClickListener { view -> WebUtils.onTextViewClick(mWeb, ctx, this, page, view) }
}
