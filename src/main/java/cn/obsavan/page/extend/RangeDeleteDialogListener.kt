/*
 * Wires the buttons of the range-delete dialog once it exists: HistoryMenuListener builds this
 * with the time range, record, domain checkbox and list, and it is invoked with the dialog as its
 * first argument.
 */
package cn.obsavan.page.extend

import android.app.Dialog
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import cn.obsavan.apps.sql.HistorySql
import cn.obsavan.mbrowser.R
import kotlin.jvm.internal.Ref
import app.browser.DismissAndRunListener

class RangeDeleteDialogListener(
    private val view: View,
    private val timeText:TextView,
    private val timeRef: Ref.IntRef,
    private val sql: HistorySql,
    private val checkbox: CompoundButton,
    private val host:String,
    private val historyList : HistoryListView
): Function2<Any?, Any?, Any> {
    override fun invoke(p1: Any?, p2: Any?): Any {
        val dialog = p1 as Dialog
        view.findViewById<View>(R.id.btn0).setOnClickListener(
            DeleteRangeClickListener(timeText, dialog, timeRef, sql, checkbox, host, historyList)
        )
        // btn1 gets DismissAndRunListener; p2 is ignored.
        view.findViewById<View>(R.id.btn1).setOnClickListener(DismissAndRunListener(dialog,1))

        return Unit
    }

}
