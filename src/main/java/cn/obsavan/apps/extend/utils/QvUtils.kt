/*
 * Helpers that load module views from ".mk" or ".e3v" files, route page-open targets, save config
 * values and files under an app's data folder, parse padding and size text, and resolve template
 * variables. loadSafely wraps loadView, which resolves the path in a child E3Context and then
 * either builds a view through createView or runs a view script. openPage works through an ordered
 * chain of target prefixes and falls back to opening a page path. getDataValue and upValue both
 * read variables from an E3Context and fall back to page data.
 */
package cn.obsavan.apps.extend.utils

import android.content.Context
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.script.app.E3Context
import cn.obsavan.apps.extend.script.app.E3Exception
import cn.obsavan.apps.extend.script.app.ScriptRunner
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.ev.ev.EV
import cn.obsavan.apps.extend.ev.ev.EVPageDataItem
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.apps.extend.mk.MkContext
import cn.obsavan.apps.extend.mk._ev.QvEv
import cn.obsavan.apps.extend.mk._function._bofangqi.QvBoFangQi
import cn.obsavan.apps.extend.mk._function._liu_lan_kuang.QvLiuLanKuang
import cn.obsavan.apps.extend.mk._function.h5reader.MkvH5Reader
import cn.obsavan.apps.extend.mk._manban.TabMainBan.QvTabLayout
import cn.obsavan.apps.extend.mk._manban.XianXingMianBan.QvXianXingMianBan
import cn.obsavan.apps.extend.mk._manban.biaoqianji.QvBiaoQianKuai
import cn.obsavan.apps.extend.mk._manban.drawer.MkvDrawer
import cn.obsavan.apps.extend.mk._manban.gundong.QvGunMianban
import cn.obsavan.apps.extend.mk._manban.sousuo.QvSouSuoMianBan
import cn.obsavan.apps.extend.mk._shuju.HuanDeng.MkvHuanDeng
import cn.obsavan.apps.extend.mk._shuju.LieBiao.QvPuTongLieBiao
import cn.obsavan.apps.extend.mk._shuju.LiuBiaoQian.QvLiuBiaoQian
import cn.obsavan.apps.extend.mk._theme.menu.QvMenu
import cn.obsavan.apps.extend.mk._theme.nav.QvNav
import cn.obsavan.apps.extend.mk._theme.touchNav.QvTouchNav
import app.action2.UrlRouter
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.page.QmPage
import cn.obsavan.toolutils.utils.StringUtils
import app.files.CommonUtils
import cn.obsavan.utils.FileUtils
import com.blankj.utilcode.util.i_2
import com.blankj.utilcode.util.j_2
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.util.HashMap

object QvUtils {

    /**
     * Returns null when the path is empty or when loading throws anything. Only E3Exception
     * failures reach the error handler of pre, and every other exception is dropped with no
     * report.
     */
    fun loadSafely(
        context: Context,
        targetPath: String,
        pre: E3Context,
        obj: EONObj? = null,
        callback: MkContext.ViewCallback?
    ): EV? {
        var ev: EV? = null

        if (targetPath.isNotEmpty()) {
            try {
                ev = loadView(context, targetPath, pre, obj, callback)
            } catch (e: Exception) {
                if (e is E3Exception) {
                    pre.getErrorHandler().onError(e)
                }
            }
        }

        return ev
    }

    /**
     * Chooses the view class by an exact match on the 类型 string of the module's EON object, so
     * both "列表" and "通用列表" give QvPuTongLieBiao. A missing 类型 or an unmatched value throws
     * E3Exception with code -1.
     */
    fun createView(context: Context, data: MkContext): MKV {
        val type = data.eonObj.getStr("类型")
            ?: throw E3Exception(-1, "找不到目标模块 ${data.eonObj.getStr("类型")}")
        val result = when (type) {
            "列表", "通用列表" -> QvPuTongLieBiao(context, data)
            "导航" -> QvNav(context,data)
            "菜单" -> QvMenu(context,data)
            "幻灯片" -> MkvHuanDeng(context, data)
            "播放器" -> QvBoFangQi(context,data)
            "标签块" -> QvBiaoQianKuai(context,data)
            "流标签" -> QvLiuBiaoQian(context,data)
            "浏览框" -> QvLiuLanKuang(context,data)
            "自定义" -> QvEv(context,data)
            "TAB面板" -> QvTabLayout(context,data)
            "H5阅读框" -> MkvH5Reader(context,data)
            "手势导航" -> QvTouchNav(context,data)
            "抽屉布局" -> MkvDrawer(context,data)
            "搜索面板" -> QvSouSuoMianBan(context,data)
            "滚动面板" -> QvGunMianban(context,data)
            "线性面板" -> QvXianXingMianBan(context,data)

            else -> throw E3Exception(-1, "无法识别类型 ${data.eonObj.getStr("类型")}")
        }
        return result
    }

    /**
     * Resolves targetPath against pre and then picks a loader by file extension. A ".mk" file is
     * parsed as EON and turned into a view by createView. A ".e3v" file is run through
     * ScriptRunner.runView and is accepted only if the script returns an EV.
     */
    fun loadView(
        context: Context,
        targetPath: String,
        pre: E3Context,
        obj: EONObj?,
        callback: MkContext.ViewCallback?
    ): EV {
        val fullPath = pre.resolvePath(targetPath)

        // Variables put below go on this new context rather than on the caller's pre object.
        // Setting currentPath to the loaded file lets relative paths inside that file resolve from
        // its own location.
        val pre = E3Context(pre).apply {
            currentPath = fullPath
        }

        obj?.datas?.forEach{
            pre.putVar(it.key,it.value)
        }

        if (fullPath.endsWith(".mk")) {
            try {
                val obj = EONObj(TextFileUtils.read(fullPath))
                val data = MkContext(obj,pre,callback)
                return createView(context, data)
            } catch (e: Exception) {
                throw E3Exception(-1, "加载视图出错 $e : $fullPath")
            }
        }

        if (fullPath.endsWith(".e3v")) {
            val sr = ScriptRunner(pre, false)
            val runResult = sr.runView(TextFileUtils.read(fullPath))
            if (runResult is EV) {
                return runResult
            }
        }
        // Reached by any other extension, for example "a.json", and by a ".e3v" script whose
        // result is not an EV.
        throw E3Exception(-1, "解析模块失败 $targetPath")
    }

    /**
     * When called off the main thread, it reposts itself to the UI thread and returns. The checks
     * run in a fixed order: "#" actions first, then the "q:" prefix, then a leading ":", then a
     * scheme-like prefix. Anything left over is treated as a page path.
     */
    fun openPage(data: E3Context, target: String) {
        if(!CommonUtils.isMainThread()){
            App.runOnUi { openPage(data,target)}
            return
        }

        if (target.startsWith("#")) {
            // The English variable name is tried first, then the Chinese one.
            var title = data.getVarStr("name") ?: data.getVarStr("标题") ?: data.getVarStr("name")
            var url = data.getVarStr("url") ?: data.getVarStr("地址") ?: data.getVarStr("url")
            when (target) {
                "#信息框", "#文本框" -> {
                    var text = ""
                    // Lists every context variable as "key=value", with a blank line after each
                    // pair.
                    data.vars.forEach {
                        text += "${it.key}=${it.value}\n\n"
                    }
                    DiaUtils.showMessage(text)
                }
                "#浏览框" -> {
                    if (url == null)
                        throw E3Exception(-1,"打开网页，未设定地址")

                    val homeUrl = FileUtils.resolveUrl(url, data.getTaskData().log)
                    UrlRouter.openLink(homeUrl, "", false, false, false, false, 0)
                }
                "#播放器" -> {
                    if (url == null)
                        throw E3Exception(-1,"打开播放器失败，未设定地址")

                    val homeUrl = FileUtils.resolveUrl(url, data.getTaskData().log)
                    // Any backslash-ampersand sequence in the resolved address becomes a plain "&"
                    // before the address is put into the player link.
                    UrlRouter.openLink("m:webvideo?name=$title&url=${homeUrl.replace("\\&", "&")}", "", false, false, false, false, 0)
                }
                "#悬浮播放器" -> {
                    if (url == null)
                        throw E3Exception(-1,"播放视频视频，未发现视频地址")

                    val homeUrl = FileUtils.resolveUrl(url, data.getTaskData().log)
                    UrlRouter.openLink("m:fvideo?name=$title&url=${homeUrl.replace("\\&", "&")}", "", false, false, false, false, 0)
                }
                "#图片" -> {
                    val homeUrl = data.getVarStr("图片") ?: data.getVarStr("img")
                    if (homeUrl == null)
                        throw E3Exception(-1,"打开图片失败，未设定图片地址")
                    UrlRouter.openLink(FileUtils.resolveUrl(homeUrl, data.getTaskData().log), "", false, false, false, false, 0)
                }
                "#搜索" -> {
                    // Searches with the title when one is set, otherwise with the url. A message
                    // is shown when neither exists.
                    val sv = title ?: url
                    if (sv != null) {
                        UrlRouter.openDefaultSearch(sv)
                    } else {
                        DiaUtils.showMessage("空文本")
                    }
                }
                "#链接管理" -> {
                    if (url == null)
                        throw E3Exception(-1,"打开链接管理器失败，未设定地址")

                    val homeUrl = FileUtils.resolveUrl(url, data.getTaskData().log)
                    App.openLinkManager(homeUrl)
                }
                else -> {
                    // An unrecognised "#" target is only logged; no page is opened.
                    App.log("aadsfadsf", target)
                }
            }


            return
        }

        if (target.startsWith("q:")) {
            // Strips the prefix and dispatches again, so "q:#搜索" ends up in the "#" branch.
            openPage(data,target.substring(2))
            return
        }

        if(target.trim().startsWith(":")){
            UrlRouter.openLink(target, "", false, false, false, false, 0)
            return
        }

        val gs = StringUtils.substringBefore(target,":")
        if(gs != null && !gs.contains(".")){
            UrlRouter.openLink(target, "", false, false, false, false, 0)
            return
        }

        // Resolves the target as a page path against data. The page is built with the task's dbId
        // and taskId, the current page id, and a copy of all variables. Any failure is shown in a
        // message instead of being thrown.
        App.runOnUi {
            try{
                val qw = data.getTaskData()

                val dbId = qw.dbId
                val flowId = qw.taskId

                val call = data.resolvePath(target)
                val param = EVPageDataItem()
                param.id = data.getPageId().toInt()
                param.data.datas.putAll(data.getAllVars())

                val page = QmPage.create(dbId, flowId, call, param, null)

                UrlRouter.openPage(page, false, false)
            }catch (e: Exception){
                DiaUtils.showMessage("打开页面失败 $e")
            }
        }
    }

    /**
     * 保存一个值到EON配置中
     */
    fun saveConfig(appId: Long, key: String, value: Any): Boolean {
        // Makes sure the app's "data/" folder exists before config.eon is read or written.
        val gw = AppData.getAppPath(appId) + "data/"
        val file = File(gw)
        if(!file.exists()){
            file.mkdirs()
        }else{
            if (!file.isDirectory) {
            }
        }

        try {
            // The whole existing file is read as UTF-8 into a buffer sized by available(). When
            // the file is missing or cannot be read, the string stays null and an empty EON text
            // is used instead.
            var configJsonString: String? = null
            val configPath = AppData.getAppPath(appId) + "data/config.eon"
            var isExist = false
            try {
                isExist = File(configPath).exists()
            } catch (e: Exception) {
            }
            if (isExist) {
                try {
                    val file = File(configPath)
                    FileInputStream(file).use { instream ->
                        val byteData = ByteArray(instream.available())
                        instream.read(byteData)
                        configJsonString = String(byteData, Charsets.UTF_8)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // The key is set on the parsed object and the object's text is passed to i_2.k. Any
            // exception while parsing or saving returns false.
            val configEonObj = EONObj(configJsonString ?: "")
            configEonObj.put(key, value)
            i_2.k(configPath, configEonObj.toString())
        } catch (e: Exception) {
            return false
        }

        return true
    }

    /**
     * Treats key as a relative path under "data/file/". An empty key is rejected, and isInsideDir
     * rejects keys such as "../x" that resolve outside that folder. The parent folders are created
     * before writing.
     */
    fun saveFile(appId: Long, key: String, value: ByteArray): Boolean {
        if (key.isEmpty()) return false
        val gw = AppData.getAppPath(appId) + "data/file/"
        if (!isInsideDir(gw, "$gw${key}")) return false
        val dirPath = StringUtils.substringBeforeLast("$gw${key}", "/")
        val file = File(dirPath)
        if(!file.exists()){
            file.mkdirs()
        }else{
            if (!file.isDirectory) {
            }
        }

        val path = "$gw${key}"
        // The write happens only when j_2.g accepts destFile; otherwise the method returns false.
        val destFile = j_2.n(path)

        return if (j_2.g(destFile)) {
            var osc: FileChannel? = null
            try {
                // Opening with append set to false truncates the file, so the new bytes replace
                // any earlier content. force(true) pushes the data and metadata to storage before
                // true is returned.
                osc = FileOutputStream(destFile, false).channel
                if (osc == null) return false
                osc.position(osc.size())
                osc.write(ByteBuffer.wrap(value))
                osc.force(true)
                true
            } catch (e: IOException) {
                e.printStackTrace()
                false
            } finally {
                try {
                    // The channel is closed in every case. An error while closing is only printed
                    // and does not change the returned value.
                    osc?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        } else {
            destFile.toString()
            false
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The required prefix is the
     * base path plus a separator, so neither the base itself nor a sibling folder such as "file2"
     * counts as inside. An IOException gives false.
     */
    private fun isInsideDir(baseDir: String, path: String): Boolean {
        return try {
            val base = File(baseDir).canonicalFile
            val target = File(path).canonicalFile
            target.path.startsWith(base.path + File.separator)
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Splits on commas, with full-width commas turned into ASCII commas first, and returns sizes
     * keyed 0 to 3. One value fills all four keys. With two values, "8,4" gives 0 and 2 the size
     * for 8, and 1 and 3 the size for 4. Four values map in order, and any other count returns an
     * empty map.
     */
    fun parsePadding(o:Any):HashMap<Int,Int>{
        val map = HashMap<Int,Int>()

        // split always returns a List, so this branch is always taken.
        when(val va = o.toString().replace("，",",").split(",")){
            is List<*> ->{
                when(va.size){
                    1 -> {
                        val pa = parseSize(o.toString())
                        for (i in 0..3){
                            map[i] = pa
                        }
                    }
                    2 ->{
                        map[0] = parseSize(va[0])
                        map[1] = parseSize(va[1])
                        map[2] = map[0]!!
                        map[3] = map[1]!!
                    }
                    4 ->{
                            map[0] = parseSize(va[0])
                            map[1] = parseSize(va[1])
                            map[2] = parseSize(va[2])
                            map[3] = parseSize(va[3])
                    }
                }
            }
        }

        return map
    }

    /**
     * Null, empty or non-integer text gives 0, because the parse exception is caught. Negative
     * values are returned unchanged, and positive ones go through CommonUtils.dpToPx; for example
     * "-1" stays -1 and "10" becomes dpToPx(10).
     */
    fun parseSize(s:String?):Int{
        try {
            if(s.isNullOrEmpty())
                return 0

            val ir = s.toInt()
            if(ir == 0 && !s.startsWith("px"))
                return 0
            return if(ir <= 0){
                ir
            }else{
                CommonUtils.dpToPx(ir)
            }
        }catch (e:Exception){
            return 0
        }
    }

    /**
     * Looks in the context variables first and then in the page data, and returns the value only
     * if it is a String. For "url" and "name" it retries with "地址" or "标题". That retry ends after
     * one step, because those keys reach the else branch.
     */
    fun getDataValue(pre:E3Context,key:String):String?{
        var v:Any? = pre.getVarStr(key) ?: pre.getPageData()?.get(key)

        if(v is String){
            return v
        }
        when(key){
            "url" -> {
                v = getDataValue(pre,"地址")
                if(v is String){
                    return v
                }
            }
            "name" -> {
                v = getDataValue(pre,"标题")
                if(v is String){
                    return v
                }
            }
            else ->{

            }
        }

        return null
    }

    /**
     * Null or empty input is returned as it is. Each key the replaceVars callback asks for is
     * looked up through getDataValue. For "url" and "name" there is a second lookup with the
     * Chinese key.
     */
    fun upValue(value:String?,e3Data:E3Context):String?{
        if(value.isNullOrEmpty())
            return value

        return value.replaceVars { key ->
            when(key){
                "url" -> {
                    getDataValue(e3Data,key) ?: getDataValue(e3Data,"地址")
                }
                "name" -> {
                    getDataValue(e3Data,key) ?: getDataValue(e3Data,"标题")
                }
                else ->{
                    getDataValue(e3Data,key)
                }
            }
        }
    }
}
