/*
 * Turns script action strings and sub-view paths into on-screen results. openAction runs on the
 * main thread. It either handles a built-in "#" command, using variables read from the given
 * JianLeiApi, or hands the string to UrlRouter. getSubView and getViewOrError load a ".mk" or
 * ".e3v" file through a child JianRunLei made by createChildLei, which carries over the variables
 * gathered on the way up the parent chain. ".mk" content goes to createModule, which picks a
 * module class by the node's "类型" value. buildPageDataItem walks the same chain to gather page
 * data, and ListItemAdapter colours rows by a status number.
 */
package cn.obsavan.extend

import android.content.Context
import android.view.View
import android.widget.TextView
import app.action2.UrlRouter
import app.renroto.JianEval
import app.files.CommonUtils
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.extend.item.EVPageDataItem
import cn.obsavan.extend.studio.mk.MKV
import cn.obsavan.extend.studio.mk.VarResolver
import cn.obsavan.extend.studio.mk._ev.QvEv
import cn.obsavan.extend.studio.mk._function._bofangqi.QvBoFangQi
import cn.obsavan.extend.studio.mk._function._liu_lan_kuang.QvLiuLanKuang
import cn.obsavan.extend.studio.mk._function.h5reader.MkvH5Reader
import cn.obsavan.extend.studio.mk._layout.TabMainBan.QvTabLayout
import cn.obsavan.extend.studio.mk._layout.XianXingMianBan.QvXianXingMianBan
import cn.obsavan.extend.studio.mk._layout.biaoqianji.QvBiaoQianKuai
import cn.obsavan.extend.studio.mk._layout.drawer.MkvDrawer
import cn.obsavan.extend.studio.mk._layout.gundong.QvGunMianban
import cn.obsavan.extend.studio.mk._layout.sousuo.QvSouSuoMianBan
import cn.obsavan.extend.studio.mk._list.HuanDeng.MkvHuanDeng
import cn.obsavan.extend.studio.mk._list.LieBiao.QvPuTongLieBiao
import cn.obsavan.extend.studio.mk._list.LiuBiaoQian.QvLiuBiaoQian
import cn.obsavan.extend.studio.mk._theme.menu.QvMenu
import cn.obsavan.extend.studio.mk._theme.nav.QvNav
import cn.obsavan.extend.studio.mk._theme.touchNav.QvTouchNav
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.recycler_adapter_touchhelper.MyItemBaseViewHolder
import cn.obsavan.toolutils.utils.substringBefore
import cn.nr19.jian.exception.ParserException
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianLei2
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.`object`.JianLeiChild
import cn.nr19.jian.token.EONNode
import cn.nr19.jian_view.JianView
import com.blankj.utilcode.util.FileIOUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import listview.CheckableItem

object PageViewFactory {



    // 必须使用Ui线程来打开
    @JvmStatic
    fun openAction(api: JianLeiApi, s: String) {
        // Off the main thread the call re-posts itself to the UI and returns, so the body runs
        // exactly once, on the main thread.
        if(!CommonUtils.isMainThread()){
            App.runOnUi { openAction(api, s) }
            return
        }
        if(s.startsWith("#")) {
            // Each lookup prefers the English variable and falls back to the Chinese one; name is
            // a var because "#搜索" may replace it with the url.
            var name = JianEval.toText(api.getVar("name") ?: api.getVar("标题"))
            val url = JianEval.toText(api.getVar("url") ?: api.getVar("地址"))
            when(s) {
                "#信息框" , "#文本框" -> {
                    var str = ""
                    // Every variable becomes a key=value line followed by a blank line, e.g. a=1
                    // and b=2 give "a=1\n\nb=2\n\n".
                    api.vars().forEach {
                        str += it.key.toString() + "=" + it.value.toString() + "\n\n"
                    }
                    DialogUtils2.showMessage( str)
                }
                "#图片"-> {
                    // Throws when neither "图片" nor "img" is set; otherwise the picture path is
                    // resolved with api.getBaseUrl before opening.
                    val pic = JianEval.toText(api.getVar("图片") ?: api.getVar("img")
                    ?: throw ParserException("打开图片失败，未设定图片地址", 0))
                    UrlRouter.openInApp(api.getBaseUrl(pic) )
                }
                "#悬浮播放器"-> {
                    if (url.isEmpty()) throw ParserException("播放视频视频，未发现视频地址", 0)
                    // The Kotlin literal "\\&" is a backslash followed by an ampersand, so an
                    // escaped "\&" in the resolved url becomes a plain "&"; name is inserted into
                    // the query as it stands.
                    UrlRouter.openInApp("m:fvideo?name=$name&url=" + api.getBaseUrl(url).replace("\\&","&"))
                }
                "#播放器"-> {
                    if (url.isEmpty()) throw ParserException("打开播放器失败，未设定地址", 0)
                    UrlRouter.openInApp("m:webvideo?name=$name&url=" + api.getBaseUrl(url).replace("\\&","&"))
                }
                "#浏览框" -> {
                    if (url.isEmpty()) throw ParserException("打开网页，未设定地址", 0)
                    UrlRouter.openInApp( api.getBaseUrl(url))
                }
                "#链接管理" -> {
                    if (url.isEmpty()) throw ParserException("打开链接管理器失败，未设定地址", 0)
                    val toUrl = api.getBaseUrl(url)
                    // This command only shows the resolved address in a toast.
                    App.toast(toUrl)
                }
                "#搜索" -> {
                    // Searches by name, falling back to url; when both are empty a message is
                    // shown instead of a search.
                    if(name.isEmpty()) name = url
                    if(name.isEmpty()) {
                        DialogUtils2.showMessage("空文本")
                    } else {
                        UrlRouter.openDefaultSearch(name)
                    }
                }
                else-> App.log("aadsfadsf" , s)
            }
        } else if(s.startsWith("q:")) {
            // Drops the "q:" prefix and dispatches again, so "q:#搜索" is handled exactly like
            // "#搜索".
            openAction(api ,s.substring(2) )

        } else if(s.trim().startsWith(":")) {
            UrlRouter.openInApp(s)

        } else if(s.substringBefore(":").let { it != null && !it.contains(".") }){
            UrlRouter.openInApp(s)
        } else {
            // This branch is reached only when the text before the first colon contains a dot. The
            // text is then opened directly on the UI thread.
            UrlRouter.openInApp(s)
        }
    }

    suspend fun getSubView(context: Context, path: String, api: JianLeiApi, mapVar: EON? = null ): Any? {
        // An empty path yields null at once; any exception from parsing is printed and reported
        // through parserListener, so callers see null instead of an exception.
        if (path.isEmpty()) return null
        try {

            return parseSubView( context ,path ,api ,mapVar)
        } catch (e: Exception) {
            e.printStackTrace()
            api.parserListener?.onMessage("取子视图[${path}]失败. ${e}")
        }
        return null
    }

    @Throws(ParserException::class)
    suspend fun parseSubView(context: Context,k: String,api: JianLeiApi ,mapVar: EON?): Any? {

        val lei = createChildLei(api, k)
        // Variables from mapVar are created on the child after the inherited ones, and a null
        // value is stored as an empty string.
        mapVar?.entries?.forEach { lei.createVar(it.key, it.value ?: "") }

        if (k.endsWith(".mk")) {
            try {
                val filePath = lei.filePath
                // 文件不存在或无法访问时按空内容处理
                val exists = try { File(filePath).exists() } catch (e: Exception) { false }
                val node = EONNode(if (exists) FileIOUtils.readFile2String(filePath) ?: "" else "")
                val stack =  VarResolver(node ,lei ,null )

                return createModule(context, stack)

            } catch (e: Exception) {
                // Any failure here, including an unknown "类型" thrown by createModule, is rethrown
                // as a ParserException that names the file path.
                throw ParserException("加载视图出错 ${e} : ${lei.filePath}", -1)
            }
        }

        if (k.endsWith(".e3v")) {
            var view: Any? = null
            // The .e3v script runs on the Main dispatcher; its result is kept in view so it can be
            // returned after the block.
            withContext(Dispatchers.Main) {
                view = e3Parser(lei ,k )
            }
            if(view != null) return view
        }



        // Reached for any other extension, and for an .e3v file that produced no JianView.
        throw ParserException("解析子视图[$k]失败 ${k}", -1)
    }
    /**
     * 使用此方法获取视图
     */
    suspend fun getViewOrError(context: Context, k: String, api: JianRunLei, mapVar: EON? = null): View {
        // A null result gives the f_error layout with "读取页面失败"; a result that is not a JianView
        // makes the cast fail and lands in the catch, which shows the exception text instead.
        return try {
            (getSubView( context,k ,api ,mapVar) as JianView? ?: View.inflate(context, R.layout.f_error, null).apply {
                // The cast requires the root of R.layout.f_error to be a TextView.
                this as TextView
                this.text = "读取页面失败  ${k}"
            }) as View
        } catch (e: Exception) {
            e.printStackTrace()
            View.inflate(context, R.layout.f_error, null).apply {
                this as TextView
                this.text = "error:" + k + "\n\n" + e.toString()
            }
        }

    }

    /** Runs the .e3v script of [lei]; the view it returns, else the one it puts in "界面". */
    private fun e3Parser(lei: JianRunLei, k: String): Any? {
        val nlei = JianLei2(lei)
        // "界面" is preset to 0 so the script can assign a view to it; if it neither returns nor
        // assigns a JianView, null is returned.
        nlei.createVar("界面", 0)
        val run = JianEval.runCode(FileIOUtils.readFile2String(lei.filePath) ?: "", nlei, lei.parserListener)
        if (run is JianView) return run
        return nlei.getVar("界面") as? JianView
    }

    @JvmStatic
    fun createChildLei(api: JianLeiApi, k: String): JianRunLei {
        // Climbs from api through JianLei2 and JianLeiChild parents to the nearest JianRunLei,
        // collecting each scope's own variables on the way. The nearest scope wins on duplicate
        // keys: child x=1 over parent x=2 keeps x=1. If api already is a JianRunLei, nothing is
        // collected.
        var temp :JianLeiApi= api
        val mapVar = HashMap<Any, Any>()
        while (temp !is JianRunLei) {
            temp.curLeiVars().forEach {
                if(!mapVar.containsKey(it.key)) mapVar[it.key] = it.value
            }
            when(temp){
                is JianLei2-> temp = temp.parent
                is JianLeiChild-> temp = temp.parent
            }
        }
        // The new lei's file path is k resolved by the found JianRunLei, which also becomes its
        // parent.
        return JianRunLei(temp.getFileAbsPath(k), temp).apply {
            mapVar.forEach {
                createVar(it.key.toString() ,it.value)
            }
        }
    }

    @JvmStatic
    fun buildPageDataItem(api: JianLeiApi): EVPageDataItem? {
        val ev = EVPageDataItem()
        var lei: JianRunLei? = null
        var temp = api
        // Same upward walk as createChildLei, but any other type ends the search, so the method
        // returns null.
        while(true){
            if(temp is JianRunLei) {
                lei = temp
                break
            } else {
                when(temp){
                    is JianLei2-> temp = temp.parent
                    is JianLeiChild-> temp = temp.parent
                    else -> break
                }
            }
        }
        if(lei == null) return null

        // Stored page data is copied first and api.vars() second, so on a shared key the current
        // variables overwrite the page data.
        lei.reqryPage()?.apply {
            data?.let { ev.data.putAll(it) }
        }
        ev.data.putAll(api.vars())
        val info = lei.extend()
        // The extension info's id is converted with toInt, so it must be a numeric value.
        ev.id = info.id.toInt()
        ev.extent = info

        return ev
    }

    @JvmStatic
    fun createModule(context: Context, stack: VarResolver): MKV {
        val clzStr = stack.node.getStr("类型") ?: throw ParserException("找不到目标模块 ${stack.node.getStr("类型")}", 0)
        // "列表" and "通用列表" both map to the same list module; any other "类型" throws.
        return when(clzStr) {
            "导航" -> QvNav(context,stack)
            "菜单" -> QvMenu(context,stack)
            "幻灯片" -> MkvHuanDeng(context,stack)
            "播放器"-> QvBoFangQi(context,stack)
            "列表", "通用列表" -> QvPuTongLieBiao(context,stack)
            "标签块"-> QvBiaoQianKuai(context ,stack)
            "流标签"-> QvLiuBiaoQian(context ,stack)
            "浏览框"-> QvLiuLanKuang(context ,stack)
            "自定义"-> QvEv(context,stack)
            "TAB面板"-> QvTabLayout(context,stack)
            "H5阅读框"-> MkvH5Reader(context,stack)
            "手势导航"-> QvTouchNav(context,stack)
            "抽屉布局"-> MkvDrawer(context ,stack)
            "搜索面板"-> QvSouSuoMianBan(context ,stack)
            "滚动面板"-> QvGunMianban(context ,stack)
            "线性面板" -> QvXianXingMianBan(context ,stack)

            else-> throw ParserException("无法识别类型 ${stack.node.getStr("类型")}", 0)
        }
    }
    class ListItemAdapter(listnum: Int, data: List<ListItem?>?) : CheckableItem(listnum, data) {
        override fun convert(helper: MyItemBaseViewHolder, item: ListItem) {
            if (helper == null || item == null)
                return
            helper.setText(R.id.name, item.name);
            helper.setText(R.id.time, item.t);
            // Name and time share one colour: t2 of 1 uses the select colour, -1 or -5 use red,
            // and any other value keeps the default name colour.
            var c = App.getColor(R.color.name);
            when (item.t2) {
                1 -> c = App.getColor(R.color.select)
                -1,-5 -> c = App.getColor(R.color.red)
            }
            helper.setTextColor(R.id.name, c)
            helper.setTextColor(R.id.time, c)
        }
    }
}
