/*
 * Turns script scope objects into pages, sub-views and navigation actions for the extension
 * runtime. Most entry points first walk a scope's parent chain (JianLei2 and JianLeiChild links)
 * up to the enclosing JianRunLei, which supplies the page id, the base for resolving relative file
 * paths and the page data. getView/getView2 build a child JianRunLei with createRunLei and then
 * either parse a ".mk" module node through createModule or run an ".e3v" script on the main thread
 * to obtain a JianView. openTarget routes a target string to a built-in action, a page file or
 * UrlRouter. showLog renders a shared log list in a popup that can also clear it.
 */
package cn.obsavan.extend

import android.content.Context
import android.view.View
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import app.action2.UrlRouter
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.extend.item.EVPageDataItem
import cn.obsavan.extend.studio.mk.MKV
import cn.obsavan.extend.studio.mk.ViewArgs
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
import cn.obsavan.page.QmPage
import listview.CheckableItem
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.utils.StringUtils
import cn.obsavan.toolutils.utils.recycler_adapter_touchhelper.MyItemBaseViewHolder
import app.renroto.JianEval
import cn.nr19.jian.exception.ParserException
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianLei2
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.`object`.JianLeiChild
import cn.nr19.jian.token.EONNode
import cn.nr19.jian_view.JianView
import com.blankj.utilcode.util.FileIOUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import log.LogEntry
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import app.files.CommonUtils

object KZUtils {

    @JvmStatic
    fun toPageData(lei: JianLeiApi): EVPageDataItem? {
        var pdata = EVPageDataItem()


        var cur: JianLeiApi? = lei;
        var rlei: JianRunLei? = null;
        while (true) {
            if (cur is JianRunLei) {
                rlei = cur
                break
            } else if (cur is JianLei2) {
                cur = cur.parent
            }else if (cur is JianLeiChild) {
                cur = cur.parent
            } else {
                break
            }
        }
        if (rlei==null) return null;
        val reqrp = rlei.reqryPage()
        // The run scope's request page data goes in first and this scope's vars() second, so a key
        // present in both ends up with this scope's value.
        reqrp?.data?.let { pdata.data.putAll(it) }
        pdata.data.putAll(lei.vars())

        val ei = rlei.extend()
        // The page id is the extension id converted with toInt().
        pdata.id = ei.id.toInt()
        pdata.extent = ei;

        return pdata
    }

    @JvmStatic
    public fun createRunLei(pre: JianLeiApi, targetPath: String): JianRunLei {
        var p = pre;
        val curLeiVars = HashMap<String, Any>()


        while (p !is JianRunLei) {
            val lvs = p.curLeiVars()
            for((k,vv) in lvs) {
                // The first scope to define a key wins, and scopes nearer to pre are visited
                // first. Example: if pre has a=1 and its parent has a=2, the new scope gets a=1.
                if (!curLeiVars.containsKey(k)) curLeiVars[k] = vv
            }
            if (p is JianLei2) {
                p = p.parent
            }else if (p is JianLeiChild) {
                p = p.parent
            }
        }
        // Relative target paths are resolved against the run scope found by the loop, not against
        // pre.
        val absp = p.getFileAbsPath(targetPath)

        val kzBase = p as JianRunLei;

        var lei0: JianRunLei = JianRunLei(absp, kzBase)

        for((k,vv) in curLeiVars) {
            lei0.createVar(k, vv)
        }




        return lei0
    }

    @JvmStatic
    public fun createModule(ctx: Context, r: ViewArgs): MKV {
        val node = r.node
        val type = node.getStr("类型") ?: throw ParserException("找不到目标模块 ${node.getStr("类型")}", 0)
        return when(type) {
            "导航"        -> QvNav(ctx, r)
            "菜单"        -> QvMenu(ctx, r)
            "通用列表", "列表"   -> QvPuTongLieBiao(ctx, r)
            "幻灯片"     -> MkvHuanDeng(ctx,r)
            "播放器"     -> QvBoFangQi(ctx, r)
            "流标签"     -> QvLiuBiaoQian(ctx, r)
            "标签块"     -> QvBiaoQianKuai(ctx, r)
            "TAB面板"    -> QvTabLayout(ctx, r)
            "H5阅读框"   -> MkvH5Reader(ctx, r)
            "手势导航" -> QvTouchNav(ctx, r)
            "浏览框"    -> QvLiuLanKuang(ctx,r)
            "抽屉布局"  -> MkvDrawer(ctx, r)
            "自定义"     -> QvEv(ctx, r)
            "搜索面板" -> QvSouSuoMianBan(ctx, r)
            "滚动面板" ->QvGunMianban(ctx, r)
            "线性面板" ->QvXianXingMianBan(ctx, r)
            else       -> throw ParserException("无法识别类型 ${node.getStr("类型")}", 0)
        }
    }


    @JvmStatic
    public fun openTarget(data: JianLeiApi,target: String){
        if(!CommonUtils.isMainThread()){
            App.runOnUi { openTarget(data,target) }
            return
        }
        if(target.startsWith("#")){
            // The name is read from "name" and, only if that variable is null, from "标题". The url
            // is read the same way from "url" and then "地址". Most "#" actions below throw
            // ParserException when the url text is empty.
            var name = JianEval.toText(data.getVar("name") ?: data.getVar("标题"))
            val url = JianEval.toText(data.getVar("url") ?: data.getVar("地址"))
            when (target) {
                "#悬浮播放器"->{
                    if(url!="") {
                        val uu = data.getBaseUrl(url)
                        // A literal backslash followed by "&" in the resolved url is turned into a
                        // plain "&" before the url is embedded in the internal m: link.
                        UrlRouter.openLink("m:fvideo?name=$name&url=${uu.replace("\\" + "&", "&")}", "", false, false, false, false, 0)
                        return
                    }else{
                        throw  ParserException("播放视频视频，未发现视频地址", 0)
                    }
                }
                "#播放器"     ->{
                    if(url!="") {
                        val uu = data.getBaseUrl(url)
                        UrlRouter.openLink("m:webvideo?name=$name&url=${uu.replace("\\" + "&", "&")}", "", false, false, false, false, 0)
                        return
                    }else{
                        throw  ParserException("打开播放器失败，未设定地址", 0)
                    }
                }
                "#浏览框"     ->{
                    if(url!="") {
                        UrlRouter.openLink(data.getBaseUrl(url), "", false, false, false, false, 0)
                        return
                    }else{
                        throw ParserException("打开网页，未设定地址", 0);
                    }
                }
                "#搜索"        ->{
                    // An empty name falls back to the url text. If both are empty, only a toast is
                    // shown and no search is opened.
                    name = if(name=="") url else name;
                    if(name==""){
                        DiaUtils.showToast("空文本")
                    }else {
                        UrlRouter.openDefaultSearch(name)
                    }
                    return
                }
                "#图片"        ->{
                    // The image address comes from "图片", then "img". ParserException is thrown
                    // only when both variables are null.
                    val img = JianEval.toStr(data.getVar("图片") ?: data.getVar("img") ?: throw ParserException("打开图片失败，未设定图片地址", 0))
                    UrlRouter.openLink(data.getBaseUrl(img), "", false, false, false, false, 0)
                    return
                }
                "#信息框"    ,"#文本框" ->{
                    var sb = ""
                    // Every variable of the scope is shown in one toast as key=value lines
                    // separated by blank lines.
                    data.vars().forEach {
                        sb += "${it.key}=${it.value}\n\n"
                    }
                    DiaUtils.showToast(sb)
                    return
                }
                "#链接管理"    ->{
                    if(url!="") {
                        // This branch only shows the resolved url as a toast.
                        App.toast(data.getBaseUrl(url))
                        return
                    }else{
                        throw ParserException("打开链接管理器失败，未设定地址", 0);
                    }
                }
                else -> {
                    App.showFormatted("aadsfadsf",target);
                }
            }
            return
        }
        if (target.startsWith("q:")) {
            // The prefix is stripped and the rest is routed again. Example: "q:#搜索" is handled
            // exactly like "#搜索".
            openTarget(data, target.substring(2));
            return
        }
        if (target.trim().startsWith(":")) {
            // The original untrimmed target is passed on, not the trimmed one.
            UrlRouter.openLink(target, "", false, false, false, false, 0)
            return
        }
        // The scheme is the text left of the first ":". Targets with no scheme, or with a "."
        // before the colon, are treated as page file paths; the rest go to UrlRouter.openLink.
        val scheme = StringUtils.substringBefore(target, ":");
        if (scheme==null || scheme.contains(".")) {
            // Resolving the page runs off the UI thread. Any failure, including having no
            // JianRunLei above data (which makes rlei!! throw), ends as a toast instead of an
            // exception.
            App.runOnNormalThread {
                // 否则尝试视图
                try {
                    var cur: JianLeiApi? = data
                    var rlei: JianRunLei? = null
                    while (true) {
                        if (cur is JianRunLei) {
                            rlei = cur
                            break
                        } else if (cur is JianLei2) {
                            cur = cur.parent
                        } else if (cur is JianLeiChild) {
                            cur = cur.parent
                        } else {
                            break
                        }
                    }
                    var lei = rlei!!

                    val pageId = lei.extend().id;

                    val abp = lei.getFileAbsPath(target);
                    // The new page gets its data from this run scope's createPageData() and its
                    // file from target resolved by the same scope.
                    val dy = lei.createPageData()

                    var page = QmPage.create(pageId, abp, dy, null);

                    UrlRouter.openPage(page, false, false);

                    return@runOnNormalThread;
                } catch (e: Exception) {
                    DiaUtils.showToast("打开页面失败 $e")
                    return@runOnNormalThread ;
                }
            }
        } else {
            UrlRouter.openLink(target, "", false, false, false, false, 0)
        }
    }


    @JvmStatic
    fun showLog(ls: ArrayList<LogEntry>, x: Float, y: Float){


        if(ls.isEmpty()){
            App.toast("没有调试数据");
            return ;
        }

        App.showDialog { ctx ->
            val view = View.inflate(ctx, R.layout.e3_dia_log, null);
            var lv = view.findViewById<ListView>(R.id.listView)
            lv.bindAdapter(LogItemAdapter(lv.list, R.layout.e3_dia_log_item))
            for (l in ls) {
                val item = ListItem()
                item.name = l.name
                // "HH" is a 24-hour clock.
                item.t = SimpleDateFormat("HH:mm:ss").format(Date(l.time))
                item.t2 = l.t2
                item.msg = l.msg
                item.url = l.url

                if (item.msg.isNotEmpty()) {
                    // The suffix marks entries that have a detail message you can tap to read.
                    item.name += " ..."
                }

                lv.addItem(item) ;
            }
            Widget.showPopup(view, x, y, 0, 0) { dia ->
                view.findViewById<View>(R.id.btnClear).setOnClickListener {
                    // The clear button empties the caller's own list, not a copy, so a later
                    // showLog call with that list shows only the empty-list toast.
                    ls.clear()
                    dia.dismiss()
                }

                view.findViewById<View>(R.id.btnBack).setOnClickListener {
                    dia.dismiss()
                }
                // Tapping an entry with a url opens a two-button dialog, and only answer 1 opens
                // the code view for that url. Entries with only a message show it in a toast, and
                // entries with neither do nothing.
                lv.nAdapter?.i = fun(adapter, v, i){
                    val item = lv.getItem(i) ?: return
                    if (item.url.isNotEmpty()) {
                        val msg = item.msg
                        DiaUtils.showTwoButtonTextDialog(msg, App.getString(R.string.确定), App.getString(R.string.源码)) { a->
                            if (a == 1) {
                                UrlRouter.openLink("m:code?tmp=${item.url}", "", false, false, false, false, 0)
                                dia.dismiss()
                            }
                        }
                    }else if(item.msg.isNotEmpty()){
                        DiaUtils.showToast(item.msg)
                    }
                }

            }
        }

    }

    /**
     * Colours both the name and the time of an entry by its t2 value. -1 and -5 use red, 1 uses
     * select, and every other value uses the default name colour.
     */
    class LogItemAdapter(list: MutableList<ListItem>, layout: Int): CheckableItem(layout, list) {
        override fun convert(holder: MyItemBaseViewHolder?, item: ListItem?) {
            if (item == null) return
            holder?.setText(R.id.name, item.name)
            holder?.setText(R.id.time, item.t)
            var color = App.getColor(R.color.name)
            when(item.t2) {
                -1,-5 -> color = App.getColor(R.color.red);
                1 -> color = App.getColor(R.color.select);
            }
            holder?.setTextColor(R.id.name, color)
            holder?.setTextColor(R.id.time, color)
        }
    }

    /**
     * Wraps getView2 for callers that must not fail. An empty path returns null, and any exception
     * is printed, passed to the scope's parser listener when one is set, and turned into null.
     */
    public suspend fun getView(context: Context, s: String,lei: JianRunLei,eon: EON? = null, a: ViewArgs.Listener? = null): Any? {
        if(s.isEmpty()) return null

        try {
            return getView2(context, s, lei, eon,a);
        } catch (e: Exception) {
            e.printStackTrace()
            lei.parserListener?.onError("取子视图[${s}]失败. " + e)
            return null;
        }
    }


    /**
     * Builds a child run scope whose file path is s resolved from lei. Entries from eon are added
     * after the inherited variables, so they replace any variable with the same key.
     */
    public suspend fun getView2(context: Context, s: String,lei: JianRunLei,eon: EON? = null, a: ViewArgs.Listener? = null): Any {

        var lei0 = KZUtils.createRunLei(lei, s)

        if (eon != null) {
            for ((k, v) in eon) {
                lei0.createVar(k, v) // 目标如果也有 则会被覆盖
            }
        }

        // A ".mk" file that is missing is parsed as empty text rather than raising an error, so
        // the failure only shows up in createModule. Any exception is wrapped together with the
        // resolved path.
        if (s.endsWith(".mk")) {
            try {
                val filePath = lei0.filePath;
                var exists = false;
                try {
                    exists = File(filePath).exists()
                } catch (e: Exception) {

                }

                var code = if (exists) {
                    FileIOUtils.readFile2String(filePath) ?: ""
                } else ""
                val node = EONNode(code)
                return KZUtils.createModule(context, ViewArgs(node, lei0, a));
            } catch (e: Exception) {
                throw ParserException("加载视图出错 ${e} : ${lei0.filePath}", -1)
            }
        }
        if (s.endsWith(".e3v")) {
            var ove: JianView? = null;

            // An ".e3v" script runs on the main thread in a new JianLei2 around the child scope,
            // with "界面" preset to 0. A JianView stored in "界面" is used, but a JianView returned by
            // the script takes precedence because it is checked afterwards.
            withContext(Dispatchers.Main) {
                try {
                    var nlei = JianLei2(lei0)
                    nlei.createVar("界面",0);

                    val ctn: String = FileIOUtils.readFile2String(lei0.filePath)
                    var run = JianEval.runCode(ctn, nlei, lei0.getParserListener())
                    val to = nlei.getVar("界面")
                    if (to is JianView) {
                        ove = to
                    }
                    if (run is JianView) {
                        ove = run;
                    }
                }catch (e: Exception){
                    throw ParserException("解析子视图[${s}]失败. ${e}", -1)
                }
            }
            if(null != ove) return ove as Any
        }
        // Reached for any other extension and for an ".e3v" script that produced no JianView.
        throw ParserException("解析子视图[${s}]失败 ${s}", -1)
    }

    /**
     * Always returns a view. A null result, or any exception (including a result that is not a
     * JianView failing the cast), produces the error layout instead. That layout's root is cast to
     * TextView so the text can be set.
     */
    public suspend fun getViewASFail(context: Context, s: String,lei: JianRunLei,eon: EON?): View? {
        try {
            return getView(context, s, lei, eon) as JianView?
                ?: (View.inflate(context, R.layout.f_error, null) as TextView).apply {
                        text = "读取页面失败  $s"
                    }

        } catch (e: Exception) {
            e.printStackTrace()
            val err = "error:$s\n\n$e"
            return (View.inflate(context, R.layout.f_error, null) as TextView).apply {
                text = err
            }
        }
    }

}
