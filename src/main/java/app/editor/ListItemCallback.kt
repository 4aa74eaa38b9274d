/*
 * Handles the results of the list-row dialogs for an EON-backed ListView. The first constructor
 * (mode 0) answers the row's action menu and the second (mode 1) answers the delete confirmation.
 * Mode 0 creates a mode 1 instance and passes it to ConfirmOrEditAction as its callback.
 */
package app.editor

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.ConfirmOrEditAction
import cn.obsavan.apps.utils.FiveArgInvoker
import cn.obsavan.apps.utils.InputDialog
import cn.obsavan.apps.utils.SetupActionLambda
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import cn.nr19.jian.`object`.EON
import app.browser.MultiAction
import functions.ValueCallback2
import kotlin.jvm.internal.Ref

class ListItemCallback : ValueCallback2<Any?, Any?> {

    /**
     * Both constructors take the same values; only the order of the parameters selects the mode.
     */
    constructor(item: ListItem, eonRef: Ref.ObjectRef<EON>, listView: ListView, position: Int){
        this.mode = 0
        this.listView = listView
        this.position = position
        this.eonRef = eonRef
        this.item = item
    }
    constructor(listView: ListView, position: Int, eonRef: Ref.ObjectRef<EON>, item: ListItem){
        this.mode = 1
        this.listView = listView
        this.position = position
        this.eonRef = eonRef
        this.item = item
    }

    val mode: Int
    val listView: ListView
    val position: Int
    val eonRef: Ref.ObjectRef<EON>
    val item: ListItem

    override fun invoke(it: Any?): Any? {
        when(mode){
            0 -> {
                val choice = it as Int
                // Choice 0 opens an edit dialog prefilled with item.name and item.msg, choice 1
                // asks for confirmation, and any other choice does nothing.
                if (choice != 0) {
                    if (choice == 1) {
                        val title = App.getString2(R.string.删除确认)
                        App.withActivity { ConfirmOrEditAction(
                                null,
                                title,
                                App.getString2(R.string.确定),
                                App.getString2(R.string.取消),
                                ListItemCallback(listView, position, eonRef, item),
                                0
                            )(this) }
                    }
                } else {
                    val title = App.getString2(R.string.编辑)
                    val name = App.getString2(R.string.名称)
                    val msg = App.getString2(R.string.值)
                    // The edit result goes through SetupActionLambda with this row's position,
                    // item, eonRef and listView.
                    val editAction = FiveArgInvoker(
                        MultiAction(SetupActionLambda(position, 2, item, eonRef, listView), 3)
                    )
                    App.withActivity { InputDialog(
                            title, name, item.name, 1, 1, msg, item.msg,
                            App.getString2(R.string.编辑), App.getString2(R.string.取消),
                            null, editAction
                        )(this) }
                }

                return Unit
            }
            else -> {
                val conf = it as Int
                // Only a result of 0 removes anything: first the list row at position, then null
                // is put under item.name in the EON.
                if(conf == 0) {
                    listView.removeItem(position)
                    eonRef.element.put(item.name,null)
                }
            }
        }
        return Unit
    }

}
