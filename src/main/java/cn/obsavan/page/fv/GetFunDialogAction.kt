/*
 * Shows an FvE3Help view in a dialog and, once the dialog is built, sets it up as a read-only list
 * titled with the 功能 string. Picking an entry dismisses the dialog and passes a non-null code
 * string to callback.
 */
package cn.obsavan.page.fv

import androidx.appcompat.app.AppCompatActivity

import cn.obsavan.apps.App
import cn.obsavan.apps.utils.Widget
import cn.obsavan.mbrowser.R

import kotlin.jvm.internal.Lambda

internal class GetFunDialogAction(private val outer: FvE3Debug, private val callback: (String) -> Unit) :
    Lambda<Unit>(1), Function1<AppCompatActivity, Unit> {
    override fun invoke(appContext: AppCompatActivity) {
        val help = FvE3Help(outer.context)
        Widget.showDialog(help, false, -1, -1, { pageDialog ->
            val n = App.getString(R.string.功能)
            help.codeListener = { s: String? ->
                pageDialog.dismiss()
                if (s != null) {
                    callback.invoke(s)
                }
            }
            help.setName(n)
            // Editing is switched off before the refresh so the list is redrawn read-only, and the
            // items are loaded last.
            help.listContent.adapater.editable = false
            help.listContent.refresh()
            help.btnMore.setImageResource(R.mipmap.x)
            help.loadItems()
        })
    }
}
