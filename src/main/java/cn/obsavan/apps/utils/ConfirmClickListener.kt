/*
 * Confirms one of two edit dialogs from a single click listener, with kind, fixed by whichever
 * constructor ran, choosing the branch in onClick. Both constructors fill the same untyped fields
 * with different objects, and each branch casts them back, so a field's meaning depends on kind.
 * Kind 0 closes the dialog first and then passes three input texts, the folder index, the folder
 * text and the checkbox state to one callback. Kind 1 writes name, comment, return type and
 * parameter tags into the FunctionSpec, hands it to the callback and closes the dialog last.
 */
package cn.obsavan.apps.utils

import android.app.Dialog
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import cn.obsavan.extend.studio.mk.FunctionSpec
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.listview.TagListView
import cn.nr19.jian.token.ARRNode
import cn.nr19.jian.token.EONJNode
import cn.nr19.jian.token.ParTypeNode
import app.files.CommonUtils.toggleKeyboard
import functions.SixArgCallback
import functions.ValueCallback2
import kotlin.jvm.internal.Ref
import com.blankj.utilcode.util.KeyboardUtils

/**
 * Kind 0 confirms the input-and-folder dialog. Kind 1 saves the edits of a FunctionSpec.
 */
class ConfirmClickListener : View.OnClickListener {
  /**
   * For kind 0 host is the activity, extraView the confirm callback, tagList the folder index
   * holder and callback the checkbox; for kind 1 they are the spec, the return-type input, the tag
   * list and the result callback.
   */
  val host: Any?
  val dialog: Dialog
  val contentView: View
  val extraView: Any?
  val tagList: Any?
  val callback: Any?
  val textView: TextView
  val kind: Int

  /**
   * The inputs td0, td1 and td2 under root, and catalogIndex.element, are read only at click time,
   * so values changed after construction are the ones reported.
   */
  constructor(
      activity: AppCompatActivity,
      window: Dialog,
      root: View,
      onConfirm: SixArgCallback<Any?, Any?, Any?, Any?, Any?, Any?, Any?>,
      catalogIndex: Ref.IntRef,
      catalogText: TextView,
      checkBox: CompoundButton
  ) {
    host = activity
    this.dialog = window
    contentView = root
    extraView = onConfirm
    tagList = catalogIndex
    textView = catalogText
    this.callback = checkBox
    kind = 0
  }

  constructor(
      item: FunctionSpec,
      nameView: TextView,
      infoView: TextView,
      returnView: TextView,
      tagListView: TagListView,
      callback: ValueCallback2<Any?, Any?>,
      window: Dialog
  ) {
    host = item
    textView = nameView
    contentView = infoView
    extraView = returnView
    tagList = tagListView
    this.callback = callback
    this.dialog = window
    kind = 1
  }

  override fun onClick(v: View) {
    when (kind) {
      0 -> {
        val context = host as AppCompatActivity
        val callback = extraView as SixArgCallback<Any?, Any?, Any?, Any?, Any?, Any?, Any?>
        val dialog = tagList as Ref.IntRef
        val dialog2 = this.callback as CompoundButton

        toggleKeyboard(context, v, true)
        this.dialog.dismiss()

        val root = contentView
        val edit1 = root.findViewById<TextView>(R.id.td0)
        val edit2 = root.findViewById<TextView>(R.id.td1)
        val edit3 = root.findViewById<TextView>(R.id.td2)

        // Arguments go in this order: the three input texts, the folder index, the folder label
        // text and the checkbox state.
        callback.invoke(
            edit1.text.toString(),
            edit2.text.toString(),
            edit3.text.toString(),
            dialog.element,
            textView.text.toString(),
            dialog2.isChecked
        )
      }

      else -> {
        val browser = host as FunctionSpec
        val edit1 = contentView as TextView
        val edit2 = extraView as TextView
        val currentView = tagList as TagListView
        val dialog = callback as ValueCallback2<Any?, Any?>
        KeyboardUtils.hideSoftInput(v)
        browser.name = textView.text.toString().trim()
        browser.comment = edit1.text.toString().trim()
        // A blank return type is stored as null, not as an empty string.
        val value = edit2.text.toString().trim()
        if (value.isNotEmpty()) {
          browser.returnType = value
        } else {
          browser.returnType = null
        }

        // Parameters are rebuilt on every save, so tags removed in the editor drop out of the
        // spec.
        browser.params = ARRNode()
        // Each tag is "name:type"; an empty type falls back to the generic one
        for (t in currentView.getList()) {
          // Tags that split into other than two parts, such as "a" or "a:b:c", are skipped;
          // "count: int" gives name "count" and type "int", since only the type is trimmed.
          val args = t.getName2().split(":")
          if (args.size == 2) {
            val node = EONJNode()
            node.name = args[0]
            var value = args[1].trim()
            if (value.isEmpty()) {
              value = "通用"
            }

            node.value = ParTypeNode(value)
            browser.params!!.put(node)
          }
        }

        KeyboardUtils.hideSoftInput(edit1)
        dialog.invoke(browser)
        this.dialog.dismiss()
      }
    }
  }
}
