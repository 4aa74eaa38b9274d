/*
 * Adapts one object to three callback shapes: a list item click, an IOSupplier and a
 * FailableRunnable, with first, second and third cast to what each entry point needs. run hands
 * second and third to a failable bi-consumer held in first. get asks a PathVisitorFileFilter in
 * first whether the path and attributes in second and third are accepted. For item clicks, kind 0
 * closes a picker dialog and reports the pick, kind 1 runs a script node for the row, and any
 * other kind opens the setting chosen on a settings list.
 */
package app.browser

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.compose.foundation.gestures.s_2
import app.files.CommonUtils
import app.files.ViewHelper
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.Widget
import cn.obsavan.extend.studio.mk._layout.TabMainBan.SpeedPrefCallback
import cn.obsavan.extend.studio.mk._layout.sousuo.SearchItemActionHandler
import cn.obsavan.extend.studio.mk._list.LieBiao.ListItemAction
import cn.obsavan.mbrowser.R
import cn.obsavan.page.compose.DialogOrIntentHandler
import cn.obsavan.page.extend.ExtendSettingsFiller
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.nv.UserAgentPage
import cn.obsavan.toolutils.utils.AppContextHolder
import cn.obsavan.toolutils.utils.DialogUtils
import cn.obsavan.toolutils.utils.DisplayUtils
import app.renroto.JianEval
import cn.nr19.jian.`object`.JianLei2
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.token.J2Node
import cn.nr19.jian_view.view.JianListView
import cn.nr19.u.view.list.list_ed.EdListView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import java.nio.file.Path
import java.nio.file.attribute.BasicFileAttributes
import org.apache.commons.io.filefilter.PathVisitorFileFilter
import org.apache.commons.io.function.IOSupplier
import org.apache.commons.lang3.Functions

class ListClickHandler(
    val first: Any?,
    val kind: Int,
    val second: Any?,
    val third: Any?
) : OnItemClickListener, IOSupplier<Any?>, Functions.FailableRunnable<Throwable> {
    override fun run() {
        // Functions.accept runs the consumer and rethrows any checked Throwable it raises as an
        // unchecked exception.
        Functions.accept(first as Functions.FailableBiConsumer<Any?, Any?, Throwable>?, second, third)
    }

    override fun onItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        i: Int
    ) {
        when (kind) {
            0 -> {
                val dialog = first as Dialog
                val et = second as ExtensionListLayout
                val li = third as ListView
                // The dialog closes before the listener runs. The listener is optional, and when
                // set it gets the clicked view, the index and the item at that index.
                dialog.dismiss()
                val cb = et.listener
                if (cb != null) {
                    cb.invoke(view, i, li.getItem(i)!!)
                }
            }

            1 -> {
                // As JianListView's own 项目被点击 listener: x is the last touch, y the row's screen y.
                val lei = JianLei2(second as JianLeiApi, first as J2Node, i)
                lei.setConf("x", (third as JianListView).downX)
                lei.setConf("y", DisplayUtils.getScreenY(view))
                JianEval.runCodeQuietly(first, lei)
            }

            else -> {
                // Here first is the editable settings list, second is the page and third is the
                // Context used to start activities.
                val li = first as EdListView
                val item = second as UserAgentPage
                val ctx = third as Context
                val x = li.downX
                val y = ViewHelper.getScreenY(view)
                val action = li.getItemAt(i)
                // Each branch matches the localized resource text and also fixed literal names, so
                // a row labelled either way reaches it. A name that matches nothing does nothing.
                when (action.name) {
                    App.getString2(R.string.网页内核), "网页内核" -> {
                        val action3 = ExtendSettingsFiller(item, li)
                        App.withActivity(DialogOrIntentHandler(0, action3))
                    }

                    // The two UA rows open the same dialog at the touch point but with different
                    // result handlers, of kinds 4 and 5.
                    App.getString2(R.string.标识UA), "标识UA", "标识(UA)" -> {
                        Widget.showUaDialog(
                            x, y,
                            ListItemAction(
                                action,
                                item,
                                li,
                                i, 4
                            )
                        )
                    }

                    App.getString2(R.string.标识UA电脑版), "电脑版标识(UA)" -> {
                        Widget.showUaDialog(
                            x, y,
                            SearchItemActionHandler(
                                action,
                                item,
                                li,
                                i, 5
                            )
                        )
                    }

                    App.getString2(R.string.下载器), "下载器" -> {
                        val xx = li.downX
                        val yy = ViewHelper.getScreenY(view)
                        val action2 = cn.obsavan.extend.studio.mk._function._liu_lan_kuang.ListItemAction(i, 4, action, item, li)
                        // The popup entries are the page's names list, spread as varargs and shown
                        // at the same touch point as the other popups.
                        val names = item.names.toTypedArray()
                        DialogUtils.showListPopup(
                            xx,
                            yy, action2, *names
                        )
                    }

                    App.getString2(R.string.视频长按倍速), "视频长按倍速" -> {
                        val yy = y
                        val action2 = SpeedPrefCallback(action, li, i, 2)
                        val view = View.inflate(item.context, R.layout.fv_set_web_textsize_dialog, null)
                        view.findViewById<TextView>(R.id.ttTitle).text = App.getString2(R.string.视频长按倍速)
                        view.findViewById<TextView>(R.id.ttLeft).text = "0.5"
                        view.findViewById<TextView>(R.id.ttRight).text = "4.0"
                        val td = view.findViewById<TextView>(R.id.td)
                        val sb: ProgressBar =
                            view.findViewById<SeekBar>(R.id.seek)
                        // With max 7 the bar has positions 0 to 7. The step search below places
                        // 0.5 at position 0 and 4.0 at position 7, which matches the end labels.
                        sb.max = 7

                        var ss: String? = "3.0"
                        try {
                            // The stored speed is read as a string. If reading fails, for example
                            // because the key holds another type, the key is removed and ss keeps
                            // the default 3.0.
                            ss = AppContextHolder.getApplication()
                                .getSharedPreferences("conf_player", Context.MODE_PRIVATE)
                                .getString("长按倍速", "3.0")
                        } catch (e: Exception) {
                            AppContextHolder.getApplication()
                                .getSharedPreferences("conf_player", Context.MODE_PRIVATE)
                                .edit().remove("长按倍速").apply()
                        }

                        val lc = ss!!.toFloat()
                        // The text shows the value after float conversion, so a stored "3" appears
                        // as 3.0.
                        td.text = lc.toString()

                        // the seek bar moves in steps of 0.5
                        var step = 0
                        // This finds the smallest step with (step + 1) × 0.5 ≥ lc. For example, 3.0
                        // gives 5 and 1.2 gives 2. A value of exactly 0.5 skips the loop and
                        // leaves 0.
                        while (lc != 0.5f) {
                            step++
                            if ((step + 1) * 0.5 >= lc) {
                                break
                            }
                        }
                        sb.progress = step
                        // The popup is 280 by 220 dp, anchored at the touch x and the row's screen
                        // y. Its content lambda builds a fresh helper from the bar, view, text and
                        // speed callback each time it is called.
                        Widget.showAnchoredPopup(
                            view,
                            x,
                            yy,
                            CommonUtils.dpToPx(280),

                            CommonUtils.dpToPx(220),

                            { s_2(
                                sb, view, td,
                                action2, 3
                            ).invoke(it) }
                        )
                    }

                    App.getString2(R.string.存储位置), "存储位置" -> {
                        // This row changes nothing and only shows a toast.
                        App.toast(App.getString2(R.string.系统限制不可更改))
                    }

                    App.getString2(R.string.设为默认浏览器), "设为默认浏览器" -> {
                        // Opens the system default apps screen through the Context held in third.
                        val inten = Intent()
                        inten.action = Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS
                        ctx.startActivity(inten)
                    }
                }
            }
        }
    }

    override fun get(): Any? {
        return (first as PathVisitorFileFilter).accept(
            second as Path,
            third as BasicFileAttributes
        )
    }
}
