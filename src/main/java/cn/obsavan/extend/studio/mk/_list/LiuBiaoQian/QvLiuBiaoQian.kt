/*
 * Shows a module's data items as tags in a TagListView inside a padded FrameLayout. onInitView
 * creates the tag view, and onInit must run after it, because handlers are attached through a
 * nullable reference and are silently skipped while it is null. onLoad clears the old tags,
 * reports 60, and starts loading with a LoadCallback, which reports 100. addListener puts script
 * functions on the same tag view for the named click and long-press events.
 */
package cn.obsavan.extend.studio.mk._list.LiuBiaoQian

import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout
import cn.obsavan.apps.App
import cn.obsavan.extend.studio.mk.MKV
import cn.obsavan.extend.studio.mk.QmDataItem
import cn.obsavan.extend.studio.mk.VarResolver
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.listview.TagListView
import cn.obsavan.toolutils.utils.DisplayUtils
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianLei2
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.`object`.annotation.JianEvent
import cn.nr19.jian.`object`.annotation.JianParName
import cn.nr19.jian.token.E3Node
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.Node
import app.files.CommonUtils
import app.files.ViewHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.renroto.JianEval
import java.util.ArrayList

@SuppressLint("ViewConstructor")
class QvLiuBiaoQian(context: Context, override val mkv: VarResolver) : FrameLayout(context), MKV {

    override var ev: JianViewObjectData = JianViewObjectData()

     /**
      * Stays null until onInitView runs; every use is a safe call, so earlier calls do nothing.
      */
     var dataView: TagListView? = null
    /**
     * The tag view's positions are used directly as indexes into this list, so its order and size
     * must match the tags shown.
     */
    val dataList: ArrayList<QmDataItem> = ArrayList()

    override val typeName: String
        get() = "流标签模块"

    override suspend fun onInit(isLoad: Boolean) {
        withContext(Dispatchers.Main) {
            dataView?.setOnItemClickListener { view, position, _ ->
                val item: QmDataItem? = dataList[position]
                if (item == null) {
                    return@setOnItemClickListener
                }
                // The address is read from "地址", then from "url", then defaults to empty; an empty
                // address makes a click do nothing.
                var url: String? = item.gStr("地址")
                if (url == null) {
                    url = item.gStr("url")
                }
                if (url == null) {
                    url = ""
                }
                if (url.isNotEmpty()) {
                    // "q:" addresses without an extension refer to .mk modules
                    if (url.startsWith("q:")) {
                        // For example, "q:abc" becomes "q:abc.mk", while "q:abc.e3v" and
                        // "q:abc.mk" are left unchanged.
                        if (!url.endsWith(".mk") && !url.endsWith(".e3v")) {
                              url = url + ".mk"
                        }
                    }
                    // The address is escaped first so that a quote or backslash in it cannot end
                    // the quoted script literal early.
                    val node: Node = E3Node("打开(\"${encodeUrlLiteral(url)}\")")
                    runEvent(node, ViewHelper.getScreenX(view), ViewHelper.getScreenY(view), item.getStringMap())
                }
            }
            dataView?.setOnItemLongClickListener { view, position, id ->
                val item: QmDataItem = dataList[position]
                 // Only the module's "项目被点击" node under "属性" is copied in; if either is missing,
                 // an empty EON is passed on.
                 var eon: EON = EON()
                val tmpNode: EONNode? =
                    mkv.node.getEONObj("属性")
                if (tmpNode != null) {
                    val clickNode: Node? =
                        tmpNode.get("项目被点击")
                    if (clickNode != null) {
                        eon.put("项目被点击", clickNode)
                    }
                }
                longItem(ViewHelper.getScreenX(view), ViewHelper.getScreenY(view), item.getStringMap(), eon)
            }
        }
        // Runs after the Main-thread block has finished, so the default handlers are already set.
        super.onInit(isLoad)
    }

    /**
     * Percent-encodes the double quote, the backslash, control characters below 0x20 and DEL; for
     * example, a"b becomes a%22b and a tab becomes %09, while other characters, including
     * non-ASCII ones, pass through unchanged.
     */
    private fun encodeUrlLiteral(url: String): String {
        val sb = StringBuilder(url.length)
        for (c in url) {
            when {
                c == '"' -> sb.append("%22")
                c == '\\' -> sb.append("%5C")
                c.code < 0x20 || c.code == 0x7F -> sb.append(String.format("%%%02X", c.code))
                else -> sb.append(c)
            }
        }
        return sb.toString()
    }

    override suspend fun onInitView(node: EON?,isLoad: Boolean) {
        withContext(Dispatchers.Main) {
            // Adds 5 dp of padding on every side before the tag view is added.
            val padding = CommonUtils.dpToPx(5)
            setPadding(padding, padding, padding, padding)
            dataView = TagListView(context)
            dataView?.initStyle(R.layout.o_tag)
            addView(dataView)
        }
    }

    override fun onLoad(l_: ((Int) -> Unit)?) {
        App.runOnUi {
            // The view and the list are cleared together on the UI thread so that positions and
            // indexes stay aligned before new data arrives.
            dataView?.clear()
            dataList.clear()
            l_?.invoke(60)
            load(LoadCallback(this, l_))
        }
    }

    /**
     * Each event accepts two names. The script function receives a JianLei2 with the position and
     * the item's EON, the item's data as variables, and the view's screen x/y when a view is
     * given. Any other state goes to super.
     */
    override fun addListener(state: String, `fun`: J2Node, app: JianLeiApi) {
        when (state) {
            "项目被点击", "点击表项" -> {
                dataView?.setOnItemClickListener { view, position, _ ->
                    val lei: JianLei2 = JianLei2(app, `fun`, position, dataList[position].toEon())
                    lei.vars.putAll(dataList[position].datas)
                    if (view != null) {
                        lei.setConf("x", DisplayUtils.getScreenX(view))
                        lei.setConf("y", DisplayUtils.getScreenY(view))
                    }
                    JianEval.runCodeQuietly(`fun`, lei)
                }
            }
            "项目被长按", "长按表项" -> {
                // Built the same way as the click case above, but set as the long-press listener.
                dataView?.setOnItemLongClickListener { view, position, _ ->
                    val lei: JianLei2 = JianLei2(app, `fun`, position, dataList[position].toEon())
                    lei.vars.putAll(dataList[position].datas)
                    if (view != null) {
                        lei.setConf("x", DisplayUtils.getScreenX(view))
                        lei.setConf("y", DisplayUtils.getScreenY(view))
                    }
                    JianEval.runCodeQuietly(`fun`, lei)
                }
            }
            else ->
                super.addListener(state, `fun`, app)
        }
    }

    /**
     * Marker methods with empty bodies; the annotations name the events and their "索引" and "表项数据"
     * parameters for scripts.
     */
    @JianEvent
    fun 项目被点击(@JianParName(name = "索引") 索引: Int, @JianParName(name = "表项数据") itemdata: EON) {
    }

    @JianEvent
    fun 项目被长按(@JianParName(name = "索引") 索引: Int, @JianParName(name = "表项数据") itemdata: EON): Boolean {
        return true
    }

    /**
     * Overloads with no parameters for the same two events; the long-press versions return true.
     */
    @JianEvent
    fun 项目被点击() {
    }

    @JianEvent
    fun 项目被长按(): Boolean {
        return true
    }
}
