/*
 * Handles taps and long presses on several lists through one object, whose kind picks the
 * item-click behaviour. A long press always runs a script node with the row index and touch point,
 * whatever the kind. On click, kind 1 shows a three-entry card menu for the tapped entry, and kind
 * 2 opens the matching editor for a row of a WebCoreSettingPage. Any other kind handles the about
 * list's rows: update check, feedback input, sharing, three text pages and two web pages. Popups
 * are anchored at the list's last touch x and the row's screen y.
 */
package app.callback

import app.text.CommonHelpers
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import app.action.LambdaDispatcher
import app.action2.ActionLambda
import app.browser.CallbackDispatcher
import app.files.CommonUtils
import app.files.FileUtils2
import app.files.ViewHelper
import app.settings.AppSettings
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.ActionHandler2
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.apps.utils.ListCardBuilder
import cn.obsavan.apps.utils.TreeMenuActionHandler
import cn.obsavan.apps.utils.Widget
import cn.obsavan.extend.jian.ActionDispatcher
import cn.obsavan.extend.jian.ActionParams
import cn.obsavan.extend.studio.mk._layout.TabMainBan.ItemValueCallback
import cn.obsavan.extend.studio.mk._list.LieBiao.ListItemAction
import cn.obsavan.factory.VersionFactory
import cn.obsavan.gecko.CallbackAdapter
import cn.obsavan.mbrowser.R
import cn.obsavan.page.compose.DialogOrIntentHandler
import cn.obsavan.page.extend.CustomTextView
import cn.obsavan.page.extend.WebCoreSettingPage
import cn.obsavan.page.extend.ProgressBinder
import cn.obsavan.page.ivue.listview.ListView
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.token.J2Node
import cn.nr19.jian_view.view.JianListView
import cn.nr19.jian.`object`.JianLei2
import app.renroto.JianEval
import cn.obsavan.toolutils.utils.DisplayUtils
import cn.nr19.u.view.list.list_ed.EdListView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnItemLongClickListener
import java.util.ArrayList

/**
 * One object backs the list's long-click and item-click callbacks. first, second and third are
 * read with the types of whichever entry point is called, and a mismatch throws
 * ClassCastException.
 */
class ListActionHandler(
    val first: Any?,
    val kind: Int,
    val second: Any?,
    val third: Any?
) : OnItemLongClickListener, OnItemClickListener {
    /**
     * kind is ignored here, so first, second and third must be the node, the API and the
     * JianListView whatever kind the object was built with.
     */
    override fun onItemLongClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ): Boolean {
        // Same as the list's own long-click handler: the script runs and the press is consumed.
        val j2 = first as J2Node
        val lei = JianLei2(second as JianLeiApi, j2, position)
        lei.setConf("x", (third as JianListView).downX)
        lei.setConf("y", DisplayUtils.getScreenY(view))
        JianEval.runCodeQuietly(j2, lei)
        return true
    }

    override fun onItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        when (kind) {
            1 -> {
                val cd = first as ListView
                // third is a callback passed unchanged to ActionHandler2, together with the
                // untyped second.
                val kz = third as Function1<*, *>
                // getItem can return null, and then the tap does nothing.
                val action = cd.getItem(position)
                if (action != null) {
                    val x = cd.downX
                    val y = ViewHelper.getScreenY(view)
                    val handler = ActionHandler2(
                        position,
                        action, second, kz, cd, 0
                    )
                    // The three menu entries come from resource strings and are added one ListItem
                    // each, in this order, before the card is built.
                    val names = arrayOf(
                        App.getString2(R.string.编辑),
                        App.getString2(R.string.选择),
                        App.getString2(R.string.删除)
                    )
                    val list = ArrayList<ListItem>()
                    var index = 0
                    while (index < 3) {
                        CommonHelpers.addListItem(names[index], list)
                        index++
                    }
                    // The card is built inside withActivity so that it gets the current activity
                    // as receiver, at the touch x and the row's screen y.
                    App.withActivity { ListCardBuilder(list, 0, x, y, handler)(this) }
                }
            }

            2 -> {
                val lie = first as EdListView
                val page = second as WebCoreSettingPage
                val ctx = third as Context
                val type = lie.getItemAt(position).type
                // Rows of type 8, 13 or 19 ignore clicks. This check runs before the touch point
                // is read or any popup opens.
                if (type == 8
                    || type == 13
                    || type == 19
                ) return
                val x = lie.downX
                val y = ViewHelper.getScreenY(view)
                val action = lie.getItemAt(position)
                if (action != null) {
                    // Unlike ListClickHandler, names are matched only against resource strings, so
                    // a row whose name equals none of them does nothing.
                    when (lie.getItemAt(position).name) {
                        App.getString2(R.string.网页内核) -> {
                            // This row's editor goes through a LambdaDispatcher of kind 24 wrapped
                            // in a DialogOrIntentHandler of kind 0.
                            val action3 = LambdaDispatcher(action, lie, 24)
                            App.withActivity { DialogOrIntentHandler(0, action3)(this) }
                        }

                        // The two UA rows share the dialog but use different handlers:
                        // TreeMenuActionHandler with kind 4 for this one, and ListItemAction with
                        // kind 3 for the next.
                        App.getString2(R.string.标识UA) -> {
                            Widget.showUaDialog(x, y, TreeMenuActionHandler(action, page, lie, position, 4))
                        }

                        App.getString2(R.string.标识UA电脑版) -> {
                            Widget.showUaDialog(
                                x, y,
                                ListItemAction(
                                    action,
                                    page,
                                    lie,
                                    position, 3
                                )
                            )
                        }

                        App.getString2(R.string.网站设置管理) -> {
                            page.openPage("set-website-all")
                        }

                        App.getString2(R.string.字体) -> {
                            App.toast("技术还不够暂时还不能换，嘿嘿嘿")
                        }

                        App.getString2(R.string.字体大小) -> {
                            val yy = y
                            val callback = ItemValueCallback(
                                action, lie, position,
                                2
                            )
                            val view = View.inflate(
                                page.context,
                                R.layout.fv_set_web_textsize_dialog, null
                            )
                            val td = view.findViewById<TextView>(R.id.td)
                            val sb = view.findViewById<SeekBar>(R.id.seek)
                            td.text = AppSettings.webTextSize.toString()
                            // The bar counts in tens from 50: a size of 100 gives progress 5 and
                            // 50 gives 0. Integer division drops the units, so 125 lands on 7 just
                            // like 120.
                            sb.progress = AppSettings.webTextSize / 10 - 5
                            // Same 280 by 220 dp popup as the speed setting. A new ProgressBinder
                            // is made from the bar, view, text and ItemValueCallback each time the
                            // lambda is called.
                            Widget.showAnchoredPopup(
                                view,
                                x,
                                yy,
                                CommonUtils.dpToPx(280),

                                CommonUtils.dpToPx(220),
                                { ProgressBinder(
                                    sb, view, td,
                                    callback
                                ).invoke(it) }
                            )
                        }

                        App.getString2(R.string.设为默认浏览器) -> {
                            val inten = Intent()
                            inten.action = Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS
                            // ctx is the Context from third, and the intent opens the system
                            // default apps screen.
                            ctx.startActivity(inten)
                        }
                    }
                }
            }

            else -> {
                // Here first is the about list, second is a Context for the clipboard and sharing,
                // and third is the CustomTextView that loads the two web pages.
                val cd = first as ListView
                val ctx = second as Context
                val about = third as CustomTextView
                val action = cd.getItem(position)
                if (action != null) {
                    when (action.name) {
                        App.getString2(R.string.检测新版) -> {
                            App.toastRes(R.string.正在检测更新)
                            // Each click shows the toast and starts a new check.
                            VersionFactory().checkUpdate(true)
                        }

                        App.getString2(R.string.反馈问题) -> {
                            DialogUtils2.showInputDialog(
                                App.getString2(R.string.反馈问题),
                                App.getString2(R.string.反馈问题说明),
                                "", 6, CallbackAdapter(4)
                            )
                        }

                        App.getString2(R.string.分享软件) -> {
                            // The clipboard gets the download hint text while shareText gets
                            // app_share, so the two can differ.
                            CommonUtils.copyToClipboard(
                                ctx,
                                App.getString2(R.string.提示_下载地址)
                            )
                            App.toastRes(R.string.已复制下载地址)
                            CommonUtils.shareText(ctx, App.getString2(R.string.app_share))
                        }

                        App.getString2(R.string.隐私政策) -> {
                            // The three text rows are built alike. Each reads its localized text
                            // file by name (yinsi, fuwu, opensource) inside the lambda, so the
                            // file is read on every click. They differ only in the dispatcher
                            // passed after the 确定 label.
                            App.withActivity { ActionLambda(
                                    App.getString2(
                                        R.string.隐私政策
                                    ), FileUtils2.readLocalizedText(
                                        App.getContext(),
                                        "yinsi"
                                    ),
                                    App.getString2(R.string.确定),
                                    ActionDispatcher(
                                        9
                                    ), 1
                                )(this) }
                        }

                        App.getString2(R.string.服务协议) -> {
                            App.withActivity { ActionLambda(
                                    App.getString2(
                                        R.string.服务协议
                                    ),
                                    FileUtils2.readLocalizedText(App.getContext(), "fuwu"),
                                    App.getString2(R.string.确定),
                                    CallbackDispatcher(22), 1
                                )(this) }
                        }

                        App.getString2(R.string.开源软件说明) -> {
                            App.withActivity { ActionLambda(
                                    App.getString2(
                                        R.string.开源软件说明
                                    ),
                                    FileUtils2.readLocalizedText(App.getContext(), "opensource"),
                                    App.getString2(R.string.确定),
                                    ActionParams(
                                        10
                                    ),
                                    1
                                )(this) }
                        }

                        App.getString2(R.string.联系方式) -> {
                            // The two contact rows hand their addresses to the about view's
                            // loadUrl.
                            about.loadUrl("http://contact.example/m/p7.html")
                        }

                        App.getString2(R.string.加入QQ群组) -> {
                            about.loadUrl("https://pd.qq.com/s/example")
                        }
                    }
                }
            }
        }
    }
}

// lets the target parameter type decide the cast of untyped values
@Suppress("UNCHECKED_CAST")
private fun <T> uncheckedCast(value: Any?): T = value as T
