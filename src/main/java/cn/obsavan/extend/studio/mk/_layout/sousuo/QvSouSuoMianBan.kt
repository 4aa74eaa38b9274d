/*
 * A search panel that builds itself from its node settings. On the IO dispatcher it stores the
 * "属性" object as the variable "界面" and runs the "界面操作" array. It then inflates its layout on the
 * main thread, adds one text input per "输入框" node and fills a button grid from "按钮". Tapping a
 * button gathers each tagged input's text into an EON keyed by variable name and builds the view
 * named by that button's "视图" into divResult. Until onLoad sets progressCallback, searches report
 * no progress.
 */
package cn.obsavan.extend.studio.mk._layout.sousuo

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.children

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.extend.PageViewFactory
import cn.obsavan.extend.studio.mk.MKV
import cn.obsavan.extend.studio.mk.VarResolver
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.mbrowser.R
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.token.EONNode
import cn.nr19.jian_view.JianView

import com.google.android.material.textfield.TextInputLayout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import app.files.CommonUtils

/**
 * Created in code with a VarResolver, so it has no XML-inflation constructor; the lint check for
 * that is suppressed.
 */
@SuppressLint("ViewConstructor")
class QvSouSuoMianBan(context: Context, override val mkv: VarResolver) : FrameLayout(context), MKV {

    override var ev: JianViewObjectData = JianViewObjectData()

    lateinit var divEditor : LinearLayout
    lateinit var listBtn : ListView
    lateinit var divResult :FrameLayout

    /**
     * Kept from onInit; child MKV views built by a search are always initialised with true
     * instead.
     */
    var pageIsScroll = false

    /**
     * Set by onLoad, passed on to child MKV views and invoked with 100 after each search starts.
     */
    var progressCallback: ((Int) -> Unit)? = null

    override val typeName: String
        get() = "搜索面板模块"

    override suspend fun onInit(pageIsScroll: Boolean) {
        this.pageIsScroll = pageIsScroll
        // Runs before any view exists, so the variable and parser actions are ready before inputs
        // resolve their values below.
        withContext(Dispatchers.IO) {
            mkv.node.getEONObj("属性")?.let {
                mkv.runner.createVar("界面", it)
            }

            /** 动作 **/
            mkv.node.getArrayObj("界面操作")?.also {
                startParser3View(mkv.runner,it)
            }

        }
        withContext(Dispatchers.Main) {

            // Inflating with this as parent attaches the layout to the panel, which lets the
            // following findViewById calls find its parts.
            View.inflate(context, R.layout.mk_layout_sousuo_v, this@QvSouSuoMianBan)

            divEditor = findViewById(R.id.divEditor)
            listBtn = findViewById(R.id.listBtn)
            divResult = findViewById(R.id.divResult)

            mkv.node.getArrayObj("输入框")?.let {
                it.datas.forEach {
                    when(it) {
                        is EONNode -> {
                            val v = View.inflate(context, R.layout.mk_layout_sousuo_v_inputview, null)
                            v.apply {
                                val tl = findViewById<TextInputLayout>(R.id.fd)
                                tl.hint = it.getStr("标题") ?: ""
                                it.getStr("变量名") ?.let {
                                    // The tag marks the input for collection; inputs without "变量名"
                                    // have no tag and onStartSearch skips them.
                                    setTag(R.id.TAG, it)

                                    val text = findViewById<TextView>(R.id.td)
                                    // Prefills the current value of the variable, or empty text if
                                    // it does not resolve.
                                    text.text = mkv.resolveVar(it) ?: ""
                                }
                            }
                            divEditor.addView(v)
                        }
                    }
                }
            }

            // One-column default, kept if there is no "按钮" array.
            listBtn.setupGrid(R.layout.mk_layout_sousuo_v_btn, 1, false)

            mkv.node.getArrayObj("按钮")?.let {
                // 按钮超过5个时，6-7个设为3列，8-11个设为4列
                var listRows = 5

                // Worked values: 3 buttons give 3, 7 give 3, 10 give 4, and 12 or more keep 5.
                if (it.datas.size > 5) {
                    if (it.datas.size in 6..7)
                        listRows = 3
                    else if (it.datas.size in 8..11)
                        listRows = 4
                }
                else
                    listRows = it.datas.size

                listBtn.setupGrid(R.layout.mk_layout_sousuo_v_btn, listRows, false)
                it.datas
                    .filterIsInstance<EONNode>()
                    .forEach {
                        val item = ListItem()
                        // A button without "标题" is skipped, so grid positions count only the items
                        // actually added.
                        item.name = it.getStr("标题") ?: return@forEach
                        item.t = it.getStr("视图") ?: ""
                        listBtn.addItem(item)
                    }
            }

            listBtn.nAdapter?.setOnItemClickListener { _, view, position ->
                CommonUtils.toggleKeyboard(context, view, true)
                onStartSearch(position)
            }
        }
    }

    override fun onLoad(progressCallback: ((Int) -> Unit)?) {
        super.onLoad(progressCallback)
        this.progressCallback = progressCallback
    }

    fun onStartSearch(position: Int) {
        // Reads and replaces views, so a call from another thread is re-posted to the UI thread
        // and this one returns.
        if (!CommonUtils.isMainThread()) {
            App.runOnUi {
                onStartSearch(position)
            }
            return
        }
        val item = listBtn.getItem(position)
        item ?: return
        if (item.t.isEmpty()) {
            App.toast("未设定显示视图")
            return
        }
        // Drops the previous result before the new view is built.
        divResult.removeAllViews()
        val eon = EON()
        divEditor.children.forEach {
            (it.getTag(R.id.TAG) ?: return@forEach).let { t ->
                eon.put(t.toString(), it.findViewById<TextView>(R.id.td) ?.text  ?.toString() ?: "")
            }

        }
        GlobalScope.launch(Dispatchers.Main) {
            val view = PageViewFactory.getViewOrError(
                context,
                item.t,
                mkv.runner,
                eon
            )

            divResult.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            if (view is MKV) {
                // Runs after the view is attached to divResult, so the child loads inside the
                // panel.
                withContext(Dispatchers.IO) {
                    view.onInit(true)
                    view.onLoad(progressCallback)
                }
            }
            if (view is JianView) {
                view.刷新视图()
            }

        }
        // Called right after launching, so 100 is reported before the result view is built.
        progressCallback?.invoke(100)
    }

}
