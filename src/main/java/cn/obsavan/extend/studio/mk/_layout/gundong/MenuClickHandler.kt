/*
 * Packs the arguments from one of two callers into shared fields and picks its behaviour from type
 * when invoked with a single argument. The EdListItem constructor sets type 0: the argument is an
 * index into the menu labels, and the chosen label either opens a text input for the child item at
 * position or posts a delete confirmation. The ExtendStudio constructor sets type 1: the argument
 * is the entered name, which is passed to the studio's import together with the stored reference
 * value, intent, position and tree item.
 */
package cn.obsavan.extend.studio.mk._layout.gundong

import android.content.Intent
import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ExtendStudio
import cn.obsavan.page.ivue.listview.treelist.TreeListItem
import cn.nr19.u.view.list.list_ed.EdListItem
import kotlin.jvm.internal.Ref.ObjectRef
import cn.obsavan.toolutils.utils.DisplayUtils
import java.io.Serializable

/**
 * Shared callback: type 0 handles a menu choice on a child view item,
 * any other type forwards an entered name to [ExtendStudio].
 */
class MenuClickHandler : (Any?) -> Any? {
    /**
     * Fixed by whichever constructor ran: 0 selects the child-item menu branch, and any other
     * value selects the import branch.
     */
    val type: Int
    /**
     * source, target and extra hold different classes depending on type, and invoke casts them
     * back, so they must stay consistent with type.
     */
    val source: Any?
    val target: Any?
    val extra: Any?
    val position: Int
    /**
     * Holds the EdListItem of the child view on the menu path, or the TreeListItem on the import
     * path.
     */
    val item: Serializable

    /**
     * Name-entry path. invoke must then receive the entered name as a String, which it passes to
     * ExtendStudio.importFileFromIntent.
     */
    constructor(studio: ExtendStudio, ref: ObjectRef<*>, position: Int, item: TreeListItem, intent: Intent) {
        type = 1
        source = studio
        target = ref
        extra = intent
        this.position = position
        this.item = item
    }

    /**
     * Menu path. items holds the menu labels in display order so invoke can turn the chosen index
     * back into a label.
     */
    constructor(items: ArrayList<*>, editor: ScrollLayoutEditor, view: View, item: EdListItem, position: Int) {
        type = 0
        source = items
        target = editor
        extra = view
        this.item = item
        this.position = position
    }

    override fun invoke(index: Any?): Any? {
        return when (type) {
            0 -> {
                val items = source as ArrayList<*>
                val holder = target as ScrollLayoutEditor
                val view = extra as View
                val payload = item as EdListItem
                // The index must be an Int within items. The label is then compared against the
                // app's string resources.
                val choice = items[index as Int] as String
                if (choice == App.getString(R.string.切换)) {
                    val host = holder.host
                    // The text input opens at the child list's last touch-down x and at the
                    // clicked view's on-screen y.
                    val downX = holder.mChildView.listView.downX
                    val y = DisplayUtils.getScreenY(view)
                    host.showTextInput(downX, y, "", QrGunDongMianBanChildRenameAction1(payload, holder, position))
                } else if (choice == App.getString(R.string.删除)) {
                    val deleteStr = App.getString(R.string.删除确认)
                    val onConfirm = QrGunDongMianBanDeleteAction1(holder, position)
                    val ok = App.getString(R.string.确定)
                    val cancel = App.getString(R.string.取消)
                    // The dialog is posted to the UI thread. QrGunDongMianBanDeleteAction1, built
                    // with holder and position, is passed as its confirm callback.
                    App.runOnUi { DiaUtils.showConfirmDialog(deleteStr, onConfirm) }
                }
                // Labels other than the two handled ones are ignored, and this branch always
                // returns Unit.
                Unit
            }
            else -> {
                val studio = source as ExtendStudio
                val ref = target as ObjectRef<*>
                val intent = extra as Intent
                val treeItem = item as TreeListItem
                // ref.element must hold a String when this runs. invoke returns whatever
                // importFileFromIntent returns.
                studio.importFileFromIntent(ref.element as String, intent, position, treeItem, index as String)
            }
        }
    }
}
