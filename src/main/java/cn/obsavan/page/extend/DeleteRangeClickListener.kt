/*
 * Handles a click on the delete-by-time-range button of the history page. With no range chosen it
 * shows a message; otherwise it opens a confirmation dialog and passes every value it was built
 * with to `HistoryClearDialog`, which receives the confirmation.
 */
package cn.obsavan.page.extend

import android.app.Dialog
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.HistorySql
import cn.obsavan.apps.utils.ConfirmOrEditAction
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.apps.utils.HistoryClearDialog
import cn.obsavan.mbrowser.R
import kotlin.jvm.internal.Ref

class DeleteRangeClickListener(
    val timeView: TextView,
    val dialog: Dialog,
    val countRef: Ref.IntRef,
    val historySql: HistorySql,
    val checkBox: CompoundButton,
    val label: String,
    val historyPage: HistoryListView,
) : View.OnClickListener {

    override fun onClick(view: View) {
        // An empty time label means no range was picked, so no confirmation is shown.
        if (timeView.text.isEmpty()) {
            DialogUtils2.showMessage("未选择时间范围")
        } else {
            App.withActivity(
                ConfirmOrEditAction(
                    null,
                    "删除不可逆，是否确认删除范围内所有记录",
                    App.getString2(R.string.确定),
                    App.getString2(R.string.取消),
                    HistoryClearDialog(
                        dialog,
                        countRef,
                        historySql,
                        checkBox,
                        label,
                        historyPage
                    ),
                    0
                )
            )
        }

    }

}
