/*
 * Handles the save tap of a home item dialog. It hides the keyboard, closes the dialog, then
 * copies the name, and the URL only if urlEdited is set, into item. It then validates the values,
 * saves, notifies the callback and refreshes the tabs.
 */
package cn.obsavan.apps.utils

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.isNullOrEmpty
import kotlin.jvm.internal.Ref.BooleanRef
import app.files.CommonUtils

class HomeItemSaveClickListener(
    val activity: Activity,
    val urlView: TextView,
    val dialog: Dialog,
    val item: HomeItemSql,
    val nameView: TextView,
    val urlEdited: BooleanRef,
    val callback: (Any?) -> Any?,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        CommonUtils.toggleKeyboard(activity, urlView, true)
        dialog.dismiss()

        item.name = nameView.text.toString()
        if(urlEdited.element){
            item.url = urlView.text.toString()
        }
        // The dialog is already dismissed at this point, so an empty name or URL only shows the
        // message and the edits are lost.
        if(isNullOrEmpty(item.name) || isNullOrEmpty(item.url)){
            DialogUtils2.showMessage(App.getString2(R.string.值不可为空))
            return
        }
        if(!item.url.contains(":")){
            item.url = "http://${item.url}"
        }

        // Order is save, then callback, then every tab's pages reload.
        item.save()
        callback(item)
        App.withWebPage { refreshTabs() }
    }
}
