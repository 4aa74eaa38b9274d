/*
 * Reacts to clicks inside several dialogs. The value of kind picks the branch, and the three
 * untyped fields and view are cast to whatever that branch expects, so a wrong pairing throws
 * ClassCastException. Kind 0 closes a reorder dialog and saves the new row positions. Kinds 1, 2
 * and 3 pass the dialog's field contents on to callbacks. Any other kind closes an intro dialog,
 * but only once its text has been scrolled to the end.
 */
package app.browser

import android.app.Activity
import android.app.Dialog
import android.content.ContentValues
import android.view.View
import android.widget.CheckBox
import android.widget.ScrollView
import android.widget.TextView
import androidx.compose.runtime.internal.a_2
import app.settings.SetupPrefs
import cn.wellalix.page.web.ActionHandler
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.ativitity.MainActivity
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.view.FloatLabeledEdit.FloatLabeledEditText
import kotlin.jvm.internal.Ref
import org.litepal.LitePal
import com.blankj.utilcode.util.KeyboardUtils

class DialogClickHandler : View.OnClickListener {

    val kind: Int
    val second: Any
    val first: Any
    val third: Any
    val view: View

    /**
     * Stores owner in second and dialog in first, so the dialog ends up in first just as with the
     * other constructor's usual use.
     */
    constructor(
        owner: Any,
        dialog: Dialog,
        extra: Any,
        view: View,
        kind: Int
    ) {
        this.kind = kind
        second = owner
        first = dialog
        third = extra
        this.view = view
    }

    /**
     * The parameter names do not match the fields: s goes to first, first to second, second to
     * third and third to view.
     */
    constructor(
        s: Any,
        first: Any,
        second: Any,
        third: View,
        kind: Int
    ) {
        this.kind = kind
        this.first = s
        this.second = first
        this.third = second
        view = third
    }

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val dialog = first as Dialog
                val moved = second as Ref.BooleanRef
                val li = third as ListView
                val listView = this.view as ExtensionListLayout
                dialog.dismiss()
                // moved is a shared Ref.BooleanRef that this handler never sets. While it is
                // false, nothing is written and the list is not reloaded.
                if (moved.element) {
                    // store the new order of the list
                    var xx = 0
                    // Positions are renumbered from 0 in the list's current order, with one update
                    // per row by its id, so three rows get 0, 1 and 2. reloadExtensions runs only
                    // after every row is written.
                    for (xv in li.list) {
                        val cv = ContentValues()
                        cv.put("position", xx++)
                        LitePal.update(KuoZhanSql::class.java, cv, xv.id)
                    }
                    listView.reloadExtensions()
                }
            }

            1 -> {
                val cb = first as (Any?, Any?, Any?, Any?) -> Any?
                val et = second as FloatLabeledEditText
                val s = third as Ref.IntRef
                val textView = this.view as TextView
                // The callback gets the edit field, the number in the IntRef, the TextView's text,
                // and an ActionHandler of kind 2 wrapping that same TextView and IntRef.
                cb.invoke(
                    et,
                    s.element,
                    textView.text.toString(),
                    ActionHandler(
                        textView, s,
                        2
                    )
                )
            }

            2 -> {
                val ctx = second as Activity
                val dialog = first as Dialog
                val cb = third as (Any?, Any?, Any?, Any?, Any?) -> Any?
                KeyboardUtils.hideSoftInput(ctx)
                dialog.dismiss()
                val view = this.view
                // The four texts and the checkbox are read from the content view after dismiss,
                // and the view objects still hold what was entered.
                cb.invoke(
                    view.findViewById<TextView>(R.id.td0).text.toString(),
                    view.findViewById<TextView>(R.id.td1).text.toString(),
                    view.findViewById<TextView>(R.id.td2).text.toString(),
                    view.findViewById<TextView>(R.id.td3).text.toString(),
                    view.findViewById<CheckBox>(R.id.check).isChecked
                )
            }

            3 -> {
                val cb1 = second as (Any?, Any?, Any?, Any?) -> Any?
                val dialog = first as Dialog
                val namet = third as TextView
                val et = this.view as TextView
                // Unlike kind 2, the dialog is not dismissed here. It is passed to the callback
                // with 0, the trimmed name and the untrimmed text.
                KeyboardUtils.hideSoftInput(view)
                cb1.invoke(
                    0, dialog, namet.text.toString().trim(), et.text.toString()
                )
            }

            else -> {
                val dialog = first as Dialog
                val activity = second as MainActivity
                val ck = third as a_2
                val svv = this.view as ScrollView
                // The dialog stays open until its text has been scrolled to the end.
                // Same test as the agree button's: less than 24px left to scroll (or content at most
                // 8px taller than the view), and only once both have been laid out.
                val child = svv.getChildAt(0)
                // Example: with a view 1000 tall, content 1500 tall starting at 0 and scrollY 400,
                // the test is 1500 > 1424, so the toast shows. At scrollY 480 the limit is 1504
                // and the dialog closes.
                if (child == null || svv.height <= 0 || child.height <= 0 || (child.height > svv.height + 8 && child.bottom > svv.height + svv.scrollY + 24)) {
                    App.toastRes(R.string.请先阅读完整说明)
                } else {
                    dialog.dismiss()
                    SetupPrefs.putSetupBoolean("firstOpen", false)
                    activity.showSecurityTips()
                    ck.invoke()
                }
            }
        }
    }
}
