/*
 * Shows a popup menu for one captured resource row and runs the chosen action on that resource's
 * URL: download, block or whitelist it through AdManager, open it, play it full-page or in a small
 * window, cast, copy or show it. The dialog is placed at the resource list's last touch x and at
 * the anchor view's screen y. The display name used for download, playback and casting is the last
 * path segment with any query removed.
 */
package cn.wellalix.widget.elemDebug

import android.view.View
import cn.obsavan.apps.App
import app.action2.UrlRouter
import cn.obsavan.apps.luyou.ad.AdManager
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.FloatPlayerUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.mbrowser.R
import cn.obsavan.page.VideoPage
import cn.obsavan.page.web.WebUtils
import cn.obsavan.toolutils.listview.ListView
import cn.obsavan.toolutils.utils.StringUtils
import app.files.CommonUtils
import cn.nr19.u.view.list.list_ed.EdListView
import dialog.ItemDialog
import host.AppContext
import kotlin.jvm.internal.Ref
import cn.obsavan.toolutils.utils.DisplayUtils

internal class LoadFileItemHandler(
    private val lv: EdListView,
    private val size: Ref.IntRef,
    private val logcatList: ListView,
    private val anchorView: View,
    private val item: WebDebugView.ResListItem,
    private val debugView: WebDebugView
) : (AppContext) -> Unit {

    override fun invoke(contextLuyou: AppContext) {
        val dia = ItemDialog(contextLuyou)
        // The width is fixed at 190dp and the height is 45dp per menu entry plus 3 pixels; for
        // example, size 4 gives dpToPx(180) + 3.
        dia.show(
            lv,
            DisplayUtils.dpToPx(190),
            DisplayUtils.dpToPx(size.element * 45) + 3,
            logcatList.downX,
            DisplayUtils.getScreenY(anchorView)
        )

        val url = item.url
        var path = item.url
        if (path.contains("?")) {
            path = StringUtils.substringBefore(path, "?")!!
        }
        val text = StringUtils.substringAfterLast(path, "/") ?: item.text

        // A click finds the entry by its name, runs the matching branch, and then dismisses the
        // dialog in every case, including names that match no branch.
        lv.nAdapter?.i = { _, itemView, index ->
            val name = lv.getItem(index).name

            when(name){
                "下载" -> {
                    // The download file name is derived the same way as text above, and the full
                    // URL, query included, is used as the source.
                    WebUtils.download(StringUtils.substringAfterLast(if(item.url.contains("?")){ StringUtils.substringBefore(item.url,"?")!!} else item.url, "/"), item.url)
                }
                "拦截该文件" -> {
                    DiaUtils.showTextInputDialog(App.getString2(R.string.添加规则),"rule", item.url){
                        // Blank input is ignored, so no empty rule is added.
                        if(it.isEmpty() || Regex(" ").replace(Regex("\\s").replace(it, ""), "").isEmpty()) return@showTextInputDialog
                        AdManager.addRule(it)
                        // The row is struck through and redrawn only when the rule is exactly this
                        // URL; an edited rule is still added but leaves the row unchanged.
                        if(it == item.url){
                            App.toast(App.getString2(R.string.完成))
                            item.text = "<del>" + item.text + "</del>"
                            logcatList.re(index)
                        }
                    }
                }
                "网页打开", "打开" -> {
                    UrlRouter.openLink(item.url, "", false, false, false, false, 0)
                }
                "播放" -> {
                    UrlRouter.openPage(VideoPage.newInstance(text, url), false, false)
                }
                "小窗播放" -> {
                    FloatPlayerUtils.playUrl(text, url)
                }
                "复制地址" -> {
                    CommonUtils.copyToClipboard(debugView.context, item.url)
                }
                "查看地址" -> {
                    DiaUtils.showToast(item.url)
                }
                "禁止拦截该文件" -> {
                    // Option 0 shows the rule that blocked this row and offers to delete it, which
                    // also clears the row's adRule; option 1 adds an "@@" exception rule for the
                    // exact URL.
                    DiaUtils.showRadioStringDialog(DisplayUtils.getScreenX(itemView!!), logcatList.downY,{
                        if (it == 0){
                            DiaUtils.showTwoButtonTextDialog(item.adRule!!.rule,"确定","删除"){
                                if(it == 1){
                                    DiaUtils.showDeleteConfirmDialog {
                                        if (it ==0){
                                            AdManager.removeRule(item.adRule!!)
                                            App.toast("规则已被删除")
                                            item.adRule = null
                                        }
                                    }
                                }
                            }
                        }else if (it == 1){
                            AdManager.addRule("@@${item.url}")
                            App.toast("添加白名单成功")
                        }
                    },"查看过滤规则","添加到过滤白名单")
                }
                "打开地址" -> {
                    UrlRouter.openLink(item.url ?: "", "", false, false, false, false, 0)
                }
                "使用其它App打开" -> {
                    // Option 0 opens the URL as a video in another app, and option 1 hands it to
                    // any app that accepts it.
                    DiaUtils.showRadioStringDialog(logcatList.downX,DisplayUtils.getScreenY(itemView!!),{
                        when(it){
                            0 -> WebUtils.openVideoWithApp(debugView.context,null,item.url,"没有可调用的App")
                            1 -> WebUtils.openWithApp(debugView.context,item.url)
                        }
                    },"视频","其它")
                }
                "投屏" -> {
                    App.withActivity {
                        Widget.screenCast(text, url)
                    }
                }
            }

            dia.dismiss()
        }
    }
}
