/*
 * Builds the script page's popup menu: ItemDialog shows the list view near the anchor, and then
 * two listeners are attached to the list's adapter. Item clicks dispatch on the row's display name
 * to help, creation, local install, network install, update check or the enable toggle. The dialog
 * is dismissed after each click. Switch changes update the enable setting and the row's value but
 * leave the dialog open.
 */
package cn.obsavan.page.fv

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import cn.obsavan.apps.App
import cn.obsavan.apps.conf.AppConfig
import app.action2.UrlRouter
import cn.obsavan.apps.luyou.PageMg
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.apps.utils.checkScriptUpdates
import cn.obsavan.mbrowser.R
import cn.obsavan.page.local.LocalVueFrame
import app.files.UrlUtils
import cn.nr19.jian.token.BooleanNode
import cn.nr19.u.view.list.list_ed.EdListView
import dialog.ItemDialog
import cn.obsavan.toolutils.utils.DisplayUtils

/**
 * Invoked with an AppCompatActivity: shows lv as a popup menu at the anchor view's x/y and handles item
 * taps and switch changes.
 */
class ScriptMenuAction(
    private val lv: EdListView,
    private val view: View,
    private val vuePage: VuePage
) : (AppCompatActivity) -> Unit {

    override fun invoke(p1: AppCompatActivity) {
        val d = ItemDialog(p1)

        val v1 = view
        // The size is 190dp wide by 315dp plus 4px high. The position uses the anchor view's x and
        // y, which Android gives relative to the view's parent.
        d.show(
            lv,
            DisplayUtils.dpToPx(190),
            DisplayUtils.dpToPx(315) + 4,
            v1.x,
            v1.y
        )

        lv.nAdapter?.setOnItemClickListener { adapter, v, i ->
            val t = lv.getItem(i)
            // A row whose name matches no branch only dismisses the dialog.
            when(t.name){
                "使用帮助"->{
                    vuePage.loadUrl(App.getString(R.string.url_help_script))
                }
                "创建脚本"->{
                    vuePage.loadUrl("m:webscript-create")
                }
                "安装本地脚本"->{
                    Widget.pickFile("*/*"){
                        // A pick result without a data URI is ignored.
                        val uri = it.data ?: return@pickFile
                        // "js" is matched case-insensitively and "txt" case-sensitively. For
                        // example, a.JS passes and a.TXT is rejected.
                        if (uri.path?.endsWith("js", true) == true
                            || uri.path?.endsWith("txt") == true){
                            // The file text is cached, and the returned value goes into the editor
                            // URL. A null value means the file could not be read.
                            val script = UrlRouter.cacheUriText(uri)
                            if (script == null) DiaUtils.showToast("无法打开文件")
                            else vuePage.loadUrl("m:脚本编辑?script=$script")
                        }else DiaUtils.showToast("仅支持JS文件")
                    }
                }
                "从网络安装"->{
                    DiaUtils.showInputDlg(App.getString(R.string.网络文件), "输入脚本地址", ""){ url ->
                        val r = UrlUtils.resolveUrl(url, null)

                        // The input is resolved with no base URL. It is rejected with a toast if
                        // the result is not a URL.
                        if (!UrlUtils.isUrl(r)) {
                            DiaUtils.showToast("地址无效")
                            return@showInputDlg
                        }
                        PageMg.showLoadingDialog("正在读取")
                        // The loading dialog opens on the calling thread while the fetch runs
                        // through App.runOnNormalThread. clost closes the dialog whether or not
                        // data came back.
                        App.runOnNormalThread {
                            fun clost(loading: LocalVueFrame?, data: String?) {
                                PageMg.closeLoadingDialog()
                                if (data == null) {
                                    DiaUtils.showToast("读取内容失败，请检查地址是否有效。")
                                    return
                                }

                                // The fetched text goes through UrlRouter.cacheText before being
                                // placed in the query string.
                                vuePage.loadUrl("m:webscript-create?script=${UrlRouter.cacheText(data)}")
                            }
                            // A null result is reported as a read failure inside clost.
                            val vh = NetUtils.fetchPageSimple(r)
                            val loading: LocalVueFrame = vuePage

                            clost(loading, vh)
                        }
                    }
                }
                "检测更新"->{
                    DiaUtils.showToast("检测更新在后台启动了。如有更新会弹出窗口提示，否则没有更新。")
                    checkScriptUpdates()
                }
                "启用脚本功能" ->{
                    val enable = AppConfig.instance().getBoolean("启用")
                    val enable2 = AppConfig.instance().getBoolean("检测更新")
                    val enable3 = AppConfig.instance().getBoolean("install")
                    // The new state is the inverse of the row's current value as parsed by
                    // BooleanNode. For example, "true" becomes false, which is stored through
                    // AppConfig.setEnabled and written back to the row as "false".
                    AppConfig.setEnabled(!BooleanNode(t.value).value)

                    lv.getItem(i).value = (!BooleanNode(t.value).value).toString()
                } else -> {
                }
            }

            d.dismiss()
        }

        // Switch toggles set the same setting directly from isChecked and copy it into the row's
        // value.
        lv.nAdapter?.onSwitchChanged = { isChecked: Boolean, i: Int ->
            val enable = AppConfig.instance().getBoolean("启用")
            val enable2 = AppConfig.instance().getBoolean("检测更新")
            val enable3 = AppConfig.instance().getBoolean("install")
            AppConfig.setEnabled((isChecked))

            lv.getItem(i).value = isChecked.toString()
        }
    }
}
