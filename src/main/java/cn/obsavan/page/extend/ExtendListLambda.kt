/*
 * Packs two unrelated callbacks into one class. Each constructor stores a fixed kind and spreads
 * its arguments over the shared generic fields, and invoke casts them back according to kind. The
 * same field holds different types per kind: target is the EdListView or the string list, and
 * owner is the ListView or the ExtendStudio.
 */
package cn.obsavan.page.extend

import androidx.appcompat.app.AppCompatActivity
import app.dialog.PopupManager
import app.files.CommonUtils
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.utils.ExtendToggleAction
import cn.obsavan.page.ExtendStudio
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.ivue.listview.treelist.TreeListItem
import cn.nr19.u.view.list.list_ed.EdListView
import java.io.Serializable
import kotlin.jvm.internal.Ref

//? 扩展列表相关 lambda 类
class ExtendListLambda : functions.ValueCallback2<Any?, Any?> {
    /**
     * Only the constructors set kind, and it decides how every other field is cast in invoke.
     */
    val kind: Int
    val target: Any?
    val extra: Any?
    val item: Serializable
    val owner: Any?
    val offsetX: Float
    val offsetY: Float
    val layoutMode: Int

    /** kind 0：扩展列表项弹出菜单（捕获列表视图、扩展页、列表项与列表） */
    constructor(
        offsetX: Float,
        offsetY: Float,
        layoutMode: Int,
        listItem: ListItem,
        extend: FvExtend,
        listView: ListView,
        view: EdListView,
    ) {
        kind = 0
        target = view
        extra = extend
        item = listItem
        owner = listView
        this.offsetX = offsetX
        this.offsetY = offsetY
        this.layoutMode = layoutMode
    }

    /** kind 1：ExtendStudio 树形列表菜单项回调 */
    constructor(
        estList: ArrayList<*>,
        frame: TreeListItem,
        list: Ref.ObjectRef<*>,
        fv: ExtendStudio,
        extendTopX: Float,
        extendTopY: Float,
        layoutMode: Int,
    ) {
        kind = 1
        target = estList
        extra = frame
        item = list
        owner = fv
        this.offsetX = extendTopX
        this.offsetY = extendTopY
        this.layoutMode = layoutMode
    }

    /**
     * Any kind other than 0 takes the ExtendStudio branch.
     */
    override fun invoke(any: Any?): Any? = when (kind) {
        0 -> {
            val view = target as EdListView
            val extend = extra as FvExtend
            val listItem = item as ListItem
            val listView = owner as ListView
            // For kind 0 the callback argument must be an AppCompatActivity.
            val activity = any as AppCompatActivity
            val popup = PopupManager(activity)
            // The popup is 150 dp wide; -2 has the same value as Android's WRAP_CONTENT.
            popup.showPopup(
                view,
                CommonUtils.dpToPx(150),
                -2,
                offsetX,
                offsetY,
            )
            // The item click and check listeners are attached after the popup is shown, and only
            // when the adapter isn't null.
            view.nAdapter?.setOnItemClickListener(ExtendItemClickListener(view, popup, extend, listItem, listView, layoutMode))
            view.nAdapter?.checkedCallback = ExtendToggleAction(view, extend, listItem, listView, layoutMode, 1)::invoke
            // Kind 0 yields Unit, and kind 1 yields whatever onMenuItemClick returns.
            Unit
        }
        else -> {
            val list = target as ArrayList<*>
            val frame = extra as TreeListItem
            val ref = item as Ref.ObjectRef<*>
            val fv = owner as ExtendStudio
            // For kind 1 the argument is the clicked menu position.
            val position = any as Int
            @Suppress("UNCHECKED_CAST")
            fv.onMenuItemClick(list as ArrayList<String>, frame, ref.element as String, offsetX, offsetY, layoutMode, position)
        }
    }
}
