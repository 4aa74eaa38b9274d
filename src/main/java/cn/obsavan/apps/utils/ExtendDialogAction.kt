/*
 * Works as a one-argument callback whose meaning depends on mode, with the item, callback and data
 * fields cast differently in each branch. The first constructor always sets mode 2 to edit a home
 * item. The second takes the mode from its caller and is used for script updates (0) and script
 * installs (1). Mode 0 passes the work to applyUpdate with the argument as an Int. Modes 1 and 2
 * cast the argument to an AppCompatActivity, build a dialog view from the item and show it through
 * App.withActivity inside a MultiActionLambda that holds the button handler.
 */
package cn.obsavan.apps.utils

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import app.files.CommonUtils
import app.text.CommonHelpers
import app.ui.MultiActionLambda
import cn.wellalix.page.web.WebMultiDispatcher
import cn.obsavan.apps.App
import cn.obsavan.apps.sql.HomeItemSql
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.substringBefore
import cn.obsavan.toolutils.view.FloatLabeledEdit.FloatLabeledEditText
import functions.ValueCallback2
import java.io.Serializable
import kotlin.jvm.internal.Ref
import org.litepal.crud.LitePalSupport

/**
 * 扩展相关的弹窗动作：脚本更新、安装网页脚本、编辑主页项
 */
@Suppress("UNCHECKED_CAST")
class ExtendDialogAction : ValueCallback2<Any?, Any> {
    /**
     * Only 0 and 1 have their own branches; every other value, including the 2 set by the first
     * constructor, takes the home-item branch.
     */
    val mode: Int
    val item: LitePalSupport
    /**
     * Holds a WebScriptSql in modes 0 and 1 (it may be null in mode 1) and a ValueCallback2 in the
     * home-item mode.
     */
    val callback: Any?
    val data: Serializable

    /**
     * apiUrl is stored as data and is later shown as both the dialog title and the complete-button
     * text.
     */
    constructor(apiUrl:String, oldItem:HomeItemSql, block: ValueCallback2<Any?, Any?>) {
        mode = 2
        data = apiUrl
        item = oldItem
        callback = block
    }

    /**
     * data must be a String for mode 0 and a Ref.ObjectRef<String> for mode 1, to match the casts
     * in invoke.
     */
    constructor(script: WebScriptSql, localScript: WebScriptSql?, data: Serializable, mode: Int) {
        this.mode = mode
        item = script
        callback = localScript
        this.data = data
    }

    override fun invoke(p1: Any?): Any {
        when (mode) {
            0 -> {
                val script = item as WebScriptSql
                val local = callback as WebScriptSql
                val commUrl = data as String
                // In this mode the argument is the chosen action index.
                val multi = p1 as Int

                return applyUpdate(script, local, commUrl, multi)
            }

            1 -> {
                val sql = item as WebScriptSql
                val oldScript = callback as WebScriptSql?
                val url = data as Ref.ObjectRef<String>
                val activity = p1 as AppCompatActivity

                val view: View = View.inflate(activity, R.layout.extend_dialog_install, null)
                view.findViewById<TextView>(R.id.ttName).text = App.getString2(R.string.安装扩展) + "·网页脚本"

                // For example, a script named A by B at version 1.0 produces three "label：value"
                // lines, each followed by a blank line.
                var str = "${App.getString2(R.string.名称)}：${sql.name}\n\n" +
                        "${App.getString2(R.string.作者)}：${sql.author}\n\n" +
                        "${App.getString2(R.string.版本)}：${sql.version}\n\n"

                // With a local copy, its version is added and the second button is shown; without
                // one, that button is hidden.
                if (oldScript != null) {
                    str += "${App.getString2(R.string.已安装相同扩展)}\n\n" +
                            "${App.getString2(R.string.本地版本)}：${oldScript.version}\n\n"

                    view.findViewById<View>(R.id.btn2).setVisibility(View.VISIBLE)
                } else {
                    view.findViewById<View>(R.id.btn2).setVisibility(View.GONE)
                }

                view.findViewById<View>(R.id.checkAdd2Home).setVisibility(View.GONE)
                if (oldScript == null) view.findViewById<View>(R.id.btn2).setVisibility(View.GONE)
                view.findViewById<TextView>(R.id.ttText).setText(str)

                // The dispatcher gets the view, both scripts and the url ref with code 1, and it
                // handles the dialog's buttons.
                App.withActivity(MultiActionLambda(
                    view,
                    WebMultiDispatcher(view, oldScript, sql, url, 1),
                    14,
                ))
                return Unit
            }

            else -> {
                val webUrl = data as String
                val homeItem = item as HomeItemSql
                val callback = this.callback as ValueCallback2<Any?, Any?>
                val activity = p1 as AppCompatActivity

                val v = View.inflate(activity, R.layout.fv_home_edit_tag, null)

                val ttName = v.findViewById<TextView>(R.id.tdName)
                val ttUrl = v.findViewById<TextView>(R.id.tdUrl)

                v.findViewById<TextView>(R.id.ttTitle).text = webUrl
                v.findViewById<TextView>(R.id.btnComplete).text = webUrl

                ttName.text = homeItem.name

                // This is passed to the button binder; it is false when ttUrl holds only a
                // shortened, read-only copy of the address.
                val hasUrl = Ref.BooleanRef().apply { element = true }
                // 过长的轻站页地址只显示前 500 字且不可编辑
                if (homeItem.url.startsWith("qm:") && homeItem.url.length > 500) {
                    // The test is strictly greater than 500, so a "qm:" address of exactly 500
                    // characters is shown whole and stays editable.
                    ttUrl.text = homeItem.url.substring(0, 500)
                    ttUrl.isEnabled = false
                    (ttUrl.parent as FloatLabeledEditText).setHint("地址属轻站页，不可更改")
                    hasUrl.element = false
                } else {
                    ttUrl.text = homeItem.url
                }

                val textImg = v.findViewById<TextView>(R.id.textimg)
                val img = v.findViewById<ImageView>(R.id.img)
                val iclo = v.findViewById<CardView>(R.id.imgback)

                // 图标为空或为 "t:" 文字图标时，显示文字与背景色
                if (homeItem.img.isEmpty() || homeItem.img.startsWith("t:")) {
                    if (homeItem.img.isEmpty()) {
                        // An empty image becomes a text icon: the first character of the name
                        // ("no" if the name is empty), then a random colour after "t:". The result
                        // is written back into homeItem.img.
                        homeItem.img = homeItem.name.takeIf { it.isNotEmpty() }?.substring(0, 1) ?: "no"
                        homeItem.img = "t:${homeItem.img}${CommonUtils.randomColor()}"
                    }
                    // The label is the text after "t:" cut by substringBefore at "#"; a null
                    // result becomes an empty label.
                    val name = substringBefore(homeItem.img.substring(2), "#") ?: ""
                    val colors = CommonHelpers.afterPrefix(2,name,homeItem.img)
                    // If the colour string cannot be parsed, it is ignored and the card keeps its
                    // current background.
                    try {
                        iclo.setCardBackgroundColor(Color.parseColor(colors))
                    } catch (_: Exception) {}

                    textImg.visibility = View.VISIBLE
                    textImg.text = name
                    img.visibility = View.GONE
                } else {
                    // Any other img value is treated as an image source and loaded into the
                    // ImageView.
                    Widget.setImageView(activity, img, homeItem.img, true)
                    img.visibility = View.VISIBLE
                    textImg?.visibility = View.GONE
                }

                // The binder receives every view it may update, plus hasUrl and the caller's
                // callback.
                App.withActivity(
                    MultiActionLambda(
                        v,
                        DialogButtonBinder2(v,homeItem,textImg,iclo,img,activity,ttUrl,ttName, hasUrl,callback),
                        14
                    )
                )
                return Unit
            }
        }
    }
}
