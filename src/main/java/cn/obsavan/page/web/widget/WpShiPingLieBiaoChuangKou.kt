/*
 * A button dialog lists video items in a grid, and each row has buttons for play, download, float
 * window, casting and a menu. create() packs the page name, sign, referer and list into the
 * fragment arguments. The init block makes initListView run once creation completes; it reads
 * those arguments back and builds the ListView. Row button clicks go to onItemButtonClick, which
 * builds a row id and either acts directly or shows a menu whose choice reaches onChoiceSelected.
 * Every action except the menu dismisses the dialog first.
 */
package cn.obsavan.page.web.widget

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DialogRequest
import cn.obsavan.apps.utils.FloatPlayerManager
import cn.obsavan.apps.utils.ListCardBuilder
import cn.obsavan.mbrowser.R
import cn.obsavan.page.VideoPage
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.web.WebUtils
import cn.obsavan.toolutils.utils.StringUtils
import app.fragment.ButtonDialogFragment
import app.action2.UrlRouter
import app.files.CommonUtils
import app.files.ViewHelper
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import kotlin.jvm.internal.Ref

class WpShiPingLieBiaoChuangKou : ButtonDialogFragment() {
    init {
        // initListView calls requireArguments() and uses ctx, so it runs from this callback and
        // not in the constructor; create sets the arguments only after construction.
        onCreateCompleteEvent = functions.Action { initListView() }

    }
    companion object {
        fun create(pagename: String, pageSign: String, referer:String, list: ArrayList<ListItem>) :
                WpShiPingLieBiaoChuangKou {
            val fragment = WpShiPingLieBiaoChuangKou();
            // The Bundle is assigned before requireArguments() so that call does not throw; the
            // list goes in as a Serializable ArrayList and is cast back in initListView.
            fragment.arguments = Bundle()
            fragment.requireArguments().run {
                putString("name", pagename)
                putString("sign", pageSign)
                putString("referer", referer)
                putSerializable("listObj", list)
            }
            return fragment;
        }
        private fun openVideoPage(name: String, url: String, activity: AppCompatActivity) {
            UrlRouter.openPage(VideoPage.create(name, url), true, false)
        }
         private fun WpShiPingLieBiaoChuangKou.initListView() {
            // sign, referer and list are read with !!, so a fragment not built through create
            // fails here; only the name falls back to empty.
            val sign = requireArguments().getString("sign")!!
            val referer = requireArguments().getString("referer")!!
            val list = requireArguments().getSerializable("listObj")!! as ArrayList<ListItem>
            var pageName = requireArguments().getString("name") ?: ""
            // 名称含书名号时只取《》之间的部分
            if (pageName.contains("《")) {
                // If the outer call yields null, the unmodified name is kept.
                pageName = StringUtils.substringBefore(
                    StringUtils.substringAfter(pageName, "《") ?: "", "》"
                ) ?: pageName
            }
            // Passed to the click handler as a holder, which reads element when a button is
            // clicked.
            val pageNameRef = Ref.ObjectRef<String>().apply { element = pageName }
            val listview = ListView(ctx, null).apply {
                setBackgroundColor(App.getColor(R.color.back2))
                setupGrid(R.layout.fv_webpage_item_videoscreen)
                // These are safe calls: with a null adapter no button ids or child-click handler
                // are set, and rows still show.
                nAdapter?.buttonIds = intArrayOf(
                    R.id.btnMore,
                    R.id.btnPlay,
                    R.id.btnDownload,
                    R.id.btnFloat,
                    R.id.btnDlna
                )
                // Each button click passes this list, the name holder, the dialog and the referer
                // to the shared handler.
                nAdapter?.setOnItemChildClickListener { adapter, itemButtonView, position ->
                    onItemButtonClick(this, pageNameRef, this@initListView, referer, adapter, itemButtonView, position)
                }
                set(list)
            }
            setView(listview)
        }

        /**
         * A button of a video row: more (menu at the button), download, cast, float window or play.
         * pageName holds the page name used in the ids; rows without a URL do nothing.
         */
        @JvmStatic
        fun onItemButtonClick(listview: ListView, pageName: Ref.ObjectRef<*>, dialog: WpShiPingLieBiaoChuangKou, referer: String,
                              adapter: BaseQuickAdapter<*, *>, itemButtonView: View, position: Int) {
                    // Rows with no item or no URL ignore clicks; the row name is read with !!, so
                    // a null name throws.
                    val url = listview.getItem(position)?.url
                    if (url != null) {
                        val name: String = listview.getNameAt(position)!!
                        // Example: page name "流浪地球", row "HD" and position 2 give "流浪地球-HD-2". It
                        // is the download name, cast title, float id and video page name.
                        val id: String = "${pageName.element}-${name}-${position}"
                        when (itemButtonView.id) {
                            // The menu appears at the button's screen position, and the dialog
                            // stays open until a choice reaches onChoiceSelected.
                            R.id.btnMore -> {
                                val ix = ViewHelper.getScreenX(itemButtonView)
                                val iy = ViewHelper.getScreenY(itemButtonView)

                                App.withActivity(
                                    ListCardBuilder(
                                        arrayListOf(
                                            ListItem(App.getString2(R.string.复制地址)),
                                            ListItem(App.getString2(R.string.电视投屏)),
                                            ListItem(App.getString2(R.string.第三方下载)),
                                            ListItem(App.getString2(R.string.第三方播放))
                                        ),
                                        0,
                                        ix,
                                        iy
                                    ) {
                                        // The chosen index, 0 to 3, selects the branch in
                                        // onChoiceSelected, which follows the order of the items
                                        // above.
                                        dialog.onChoiceSelected(it as Int, url)
                                    }
                                )

                            }

                            R.id.btnDownload -> {
                                dialog.dismiss()
                                WebUtils.download(id, url)
                            }

                            R.id.btnDlna -> {
                                dialog.dismiss()
                                App.withActivity(DialogRequest(id,
                                    url, 0
                                ))
                            }

                            R.id.btnFloat -> {
                                dialog.dismiss()
                                val param = HashMap<String, String>()
                                // The dialog's referer goes to the float player in the param map.
                                param["referer"] = referer
                                FloatPlayerManager.`openFloatPage$default`(url,
                                    id, param, 0
                                )
                            }

                            R.id.btnPlay -> {
                                dialog.dismiss()
                                val param = HashMap<String, String>()
                                param["referer"] = referer
                                // The row id becomes the video page name; opening runs inside
                                // withActivity, which supplies the activity argument.
                                App.withActivity { openVideoPage(id, url, this) }
                            }
                        }
                    }
        }

        internal fun WpShiPingLieBiaoChuangKou.onChoiceSelected(index: Int, value: String) {
            // Dismissed before every choice, including copy.
            dismiss()
            when (index) {
                0 -> {
                    CommonUtils.copyToClipboard(ctx, value)
                }

                1 -> {
                    // Casting from the menu uses the generic 网页视频 title and not the row id that
                    // btnDlna uses.
                    App.withActivity(DialogRequest(App.getString2(R.string.网页视频), value, 0))
                }

                // Choices 2 and 3 both send a VIEW intent for the URL and let the system pick an
                // app. Any exception, such as no app to handle it, shows a toast.
                2, 3 -> {
                    try {
                        val ctx = ctx
                        // Values shorter than 5 characters do nothing, with no toast.
                        if (value.length >= 5) {
                            val intent = Intent()
                            intent.action = "android.intent.action.VIEW"
                            intent.data =
                                Uri.parse(value)
                            ctx.startActivity(intent) // 执行意图
                        }
                    } catch (e: Exception) {
                        App.toast(App.getString2(R.string.没有应用能打开))
                    }
                }
            }
        }
    }
}
