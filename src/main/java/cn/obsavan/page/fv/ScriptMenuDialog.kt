/*
 * Shows the script list's overflow menu as an ItemDialog anchored at a view and reacts to it. Row
 * clicks are matched by row name, and switch changes go to ScriptToggleListener. Every click, even
 * on a row whose name matches no branch, ends by dismissing the dialog.
 */
package cn.obsavan.page.fv

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfig
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.mbrowser.R
import cn.nr19.jian.token.BooleanNode
import cn.nr19.u.view.list.list_ed.EdListView
import dialog.ItemDialog
import cn.obsavan.toolutils.utils.DisplayUtils

class ScriptMenuDialog(
    private val lv: EdListView,
    private val anchor: View,
    private val listPage: ScriptListPage
) : (AppCompatActivity) -> Unit {
    override fun invoke(ctx: AppCompatActivity) {
        val dia = ItemDialog(ctx)
        // The dialog is 190 dp wide and 315 dp plus 4 px high, placed at the anchor's x and y.
        dia.show(lv, DisplayUtils.dpToPx(190), DisplayUtils.dpToPx(315)+4,anchor.x.toInt(),anchor.y.toInt())
        lv.nAdapter?.setOnItemClickListener { _, _, i -> onItemClick(lv, dia, i) }
        lv.nAdapter?.onCheckedChange = ScriptToggleListener(lv)
    }

    private fun onItemClick(
        lv:EdListView,
        dia: ItemDialog,
        i: Int
    ) {
        val item = lv.getItemAt(i)

        when (item.name) {
            "使用帮助" -> {
                listPage.loadUrl(App.getString(R.string.url_help_script))
            }
            "从网络安装" -> {
                DiaUtils.showTextInputDialog(
                    App.getString(R.string.网络文件),
                    "输入脚本地址",
                    "",
                    NetScriptUrlInput( listPage )
                )
            }
            "安装本地脚本" -> {
                // Any file type can be picked; LocalScriptPicked rejects non-script names
                // afterwards.
                Widget.pickFile("*/*", LocalScriptPicked( listPage ))
            }
            "创建脚本" ->{
                listPage.loadUrl("m:webscript-create")
            }
            "启用脚本功能" -> {
                val enabled = AppConfig.getInstance().getBoolean("启用")
                AppConfig.getInstance().getBoolean("检测更新")
                AppConfig.getInstance().getBoolean("install")

                // The row's value is parsed as a boolean and inverted both in AppConfig and in the
                // row; a value of true becomes false in each.
                AppConfig.setEnabled(!BooleanNode(item.value).value)
                lv.getItemAt(i).value = (!BooleanNode(item.value).value).toString()
            }
            "检测更新" -> {
                DiaUtils.showToast("检测更新在后台启动了。如有更新会弹出窗口提示，否则没有更新。")
                ExtendUtils.checkUpdate()
            }
        }
        dia.dismiss()
    }
}
