/*
 * Handles list item clicks based on mode, with four untyped fields cast differently in each
 * branch. It also serves as a Rhino ContextAction. The secondary constructor fixes mode 1 for the
 * extension menu: the clicked item's name is matched against fixed or resource strings, each match
 * opens a page, dialog or menu, and the popup is closed afterwards. Mode 0 opens a sort picker for
 * position 1 and starts editing the value at any other position. run() ignores mode and uses the
 * fields as a Callable, two Scriptables and an argument array.
 */
package cn.obsavan.apps.utils

import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.compose.foundation.lazy.grid.b_2
import app.dialog.PopupManager
import app.files.ViewHelper
import app.providers.ProviderInvoker
import cn.obsavan.apps.App
import cn.obsavan.apps.PrivateSpace
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.FvExtend
import cn.nr19.u.view.list.list_ed.EdListView
import kotlin.jvm.internal.Ref
import org.mozilla.javascript.Callable
import org.mozilla.javascript.Context
import org.mozilla.javascript.ContextAction
import org.mozilla.javascript.Scriptable

/**
 *
 * 扩展菜单中的点击
 */
@Suppress("UNCHECKED_CAST")
class ExtendItemClickListener(
    val owner: Any?,
    val listView: Any?,
    val value: Any?,
    val callback: Any?,
    val mode: Int,
) : com.chad.library.adapter.base.listener.OnItemClickListener,
    ContextAction<Any?> {
    /**
     * Maps the menu arguments to the general fields in swapped order: the owner goes first and the
     * list second, and the mode is 1.
     */
    constructor(
        listView: EdListView,
        owner: FvExtend,
        value: Float,
        callback: PopupManager,
    ):this(owner,listView, value, callback,1)
    override fun onItemClick(
        adapter: com.chad.library.adapter.base.BaseQuickAdapter<*, *>,
        v: View,
        p: Int
    ) {
        when(mode){
            0->{
                val msort = owner as Ref.IntRef
                val list = listView as EdListView
                val face = value as CardView
                val tt = callback as TextView

                // Only position 1 opens the picker, starting from the current msort value; every
                // other position opens its own value editor.
                if (p == 1) {
                    App.withActivity(b_2(msort.element, ListActionLambda(list,p,msort, face, tt),2))
                } else {
                    list.focusValueEditor(p)
                }
            }

            else->{
                val list = listView as EdListView
                val mSele = owner as FvExtend
                val downY = value as Float
                val downTab = callback as PopupManager

                val itm = list.getItemAt(p)
                val name = itm.name
                // "检测更新" and "使用帮助" are compared as literal text, while the other names are looked
                // up through App.getString2.
                if (name == "检测更新") {
                    mSele.loadUrl("m:extend-shop?type=updata")
                } else if (name == App.getString2(R.string.分组管理)) {
                    // The Y position comes from the clicked view on screen, while the other
                    // branches use the stored downY.
                    App.withActivity(DialogLauncherCallback(list.downX, ViewHelper.getScreenY(v), 2, mSele))
                } else if (name == App.getString2(R.string.创建)) { // 创建扩展
                    mSele.showCategoryMenu(list.downX, downY, 0L)
                } else if (name == App.getString2(R.string.安装)) { // 安装扩展
                    val downX = list.downX
                    val picker = FileOrAppPicker(mSele, downX, downY)
                    val types = arrayOf(
                        App.getString2(R.string.扩展), App.getString2(R.string.主题), App.getString2(R.string.搜索),
                        App.getString2(R.string.工具), App.getString2(R.string.插件)
                    )
                    // The five type labels are wrapped as ListItem in declaration order and passed
                    // to ListCardBuilder with picker and the touch point.
                    val typeList = ArrayList<String>()
                    for (type in types) {
                        typeList.add(type)
                    }
                    App.withActivity(ListCardBuilder(ArrayList(typeList.map { cn.wellalix.widget.listview.ListItem(it) }), 0, downX, downY, picker))
                } else if (name == App.getString2(R.string.批量操作)) {
                    mSele.loadUrl("m:set-extend-batch")
                } else if (name == App.getString2(R.string.扩展设置)) {
                    mSele.loadUrl("m:set-extend")
                } else if (name == App.getString2(R.string.扩展市场)) {
                    mSele.loadUrl("m:extend-shop")
                } else if (name == App.getString2(R.string.私密空间)) {
                    PrivateSpace.ensurePassword(ProviderInvoker(10))
                } else if (name == App.getString2(R.string.火狐扩展商店)) {
                    mSele.loadUrl("https://addons.mozilla.org/zh-CN/android/")
                } else if (name == "使用帮助") {
                    mSele.loadUrl("http://docs.example/m/t14.html")
                }
                // The popup closes after every click, including names that match no branch.
                downTab.dismissPopup()
            }
        }

    }

    /**
     * The fields must hold a Callable, two Scriptables and an Array<Any?>, otherwise the casts
     * throw ClassCastException.
     */
    override fun run(context: Context): Any? {
        return (owner as Callable).call(
            context,
            listView as Scriptable,
            value as Scriptable,
            callback as Array<Any?>
        )
    }
}
