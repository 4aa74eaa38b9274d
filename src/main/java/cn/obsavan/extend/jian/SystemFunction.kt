/*
 * Supplies the built-in functions that scripts run by the Jian interpreter can call. These cover
 * message, input and choice dialogs, opening pages and players, loading views and hosting them in
 * dialogs, reading network sources, and text encoding and ciphers. Calls arrive either as direct
 * methods or through pFun, which dispatches by name and argument shape; names it does not answer
 * go to the settings library keyed by the run scope's extend id, then to the base class. The
 * enclosing JianRunLei, found through findRunLei, holds shared state: its dialogs() list acts as a
 * stack, pushed by showDialogView's callbacks and popped from the end by the two closing methods.
 * Script callbacks given as J2Node blocks are run with JianEval.runBlock in a new JianLei2 scope
 * that carries the callback's values.
 */
package cn.obsavan.extend.jian

import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.view.View
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.luyou.net.NetRequestUtils
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.apps.utils.FloatPlayerManager
import functions.FiveArgCallback
import functions.Action
import cn.obsavan.apps.utils.InputDialog
import cn.obsavan.apps.utils.ListCardBuilder
import cn.obsavan.apps.utils.ConfirmOrEditAction
import cn.obsavan.apps.utils.Widget
import cn.obsavan.toolutils.utils.DiaUtils
import cn.obsavan.extend.JianRunLei
import cn.obsavan.extend.PageViewFactory
import cn.obsavan.extend.studio.mk.MKV
import cn.obsavan.extend.studio.mk.VarResolver
import cn.obsavan.extend.studio.mk._theme.menu.QvMenu
import cn.obsavan.mbrowser.R
import cn.obsavan.page.QmPage
import cn.obsavan.page.VideoPage
import cn.obsavan.theme.app.Page
import cn.obsavan.toolutils.utils.StringUtils
import cn.nr19.browser.core.download.DownloadFiles
import cn.nr19.jian.exception.ParserException
import cn.nr19.jian.factory.JsFactory
import cn.nr19.jian.`object`.ARR
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianLei
import cn.nr19.jian.`object`.JianLei2
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.`object`.JianLeiChild
import cn.nr19.jian.`object`.annotation.JianFun
import cn.nr19.jian.`object`.function.JianSystemFunctionObject
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.J2Node
import cn.nr19.jian_view.JianView
import cn.nr19.jian_view.utils.JianViewUtils
import app.text.StrFormat
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.FileIOUtils
import com.google.android.material.card.MaterialCardView
import com.google.gson.Gson
import app.files.CommonUtils
import app.files.FileUtils2
import app.files.HttpClients
import app.fragment.ButtonDialogFragment
import app.text.MiscUtils
import app.renroto.JianEval
import app.renroto.ScriptLogger
import app.renroto.ScriptUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import app.action2.UrlRouter
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.Charset
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec

/**
 * Overriding pFun and evalJS hooks this object into the interpreter's by-name function calls and
 * script evaluation.
 */
class SystemFunction : JianSystemFunctionObject() {

    /**
     * Holds the ExtendFunction2NetLib object once netlib() has filled it; it stays null until the
     * first call.
     */
    private var netlib: ExtendFunction2NetLib? = null

    /**
     * Stores the net library on first use. Several pFun branches call this only for that side
     * effect and then use ExtendFunction2NetLib directly.
     */
    fun netlib(): ExtendFunction2NetLib {
        if (netlib == null) {
            netlib = ExtendFunction2NetLib
        }
        return netlib!!
    }

    // Walks up the parent chain to the enclosing run scope
    private fun findRunLei(lei: JianLeiApi): JianRunLei? {
        // The loop follows JianLei2 and JianLeiChild parents until it reaches a JianRunLei. Any
        // other scope type, or a null parent, ends with null, so every caller must handle a
        // missing run scope.
        var api: JianLeiApi? = lei
        while (true) {
            api = when (api) {
                is JianRunLei -> return api
                is JianLei2 -> api.parent
                is JianLeiChild -> api.parent
                else -> return null
            }
        }
    }

    @JianFun
    fun 信息框(datas: List<Any?>) {
        // Joins all arguments with commas, using string concatenation, so null becomes the text
        // null. For example, [1, null, "a"] builds ",1,null,a", and cutting the leading comma
        // gives "1,null,a".
        var txt = ""
        for (p in datas) {
            txt += "," + p
        }
        // An empty argument list leaves txt empty, so the substring is skipped and an empty
        // message is shown.
        if (txt.isNotEmpty())
            txt = txt.substring(1)
        DialogUtils2.showMessage(txt)
    }

    @JianFun
    fun 提示框(datas: List<Any?>) {
        // Uses the same comma join as 信息框, but the result goes to a toast instead of a dialog.
        var txt = ""
        for (p in datas) {
            txt += "," + p
        }
        if (txt.isNotEmpty())
            txt = txt.substring(1)
        App.toast(txt)
    }

    /**
     * Picks the dialog by argument count, with the trailing callback included in the count. Counts
     * 1, 2, 3, 4, 6 and 8 are handled; any other count, such as 5 or 7, does nothing.
     */
    fun 输入对话框(pars: List<Any?>, lei: JianLeiApi) {
        if (pars.isEmpty())
            return
        // the callback is the last argument
        val cb = StrFormat.getFromEnd(pars, 1)
        // If the last argument is not a script block, nothing could receive the answer, so no
        // dialog is opened.
        if (cb !is J2Node)
            return
        when (pars.size) {
            1 -> {
                // With only the callback, the dialog gets null for its first two texts. Each
                // answer is handed to the block as its value in a fresh JianLei2 child of the
                // calling scope.
                DialogUtils2.showInputDialog(null, null, "", 1) { v ->
                    JianEval.runBlock(cb, JianLei2(lei, cb, v as String))
                }
            }
            2 -> {
                // The single text argument is passed as both the first and second text. For
                // example, ("名字", block) passes "名字" twice.
                val title = pars[0].toString()
                DialogUtils2.showInputDialog(
                    title,
                    title,
                    "",
                    1
                ) { v -> JianEval.runBlock(cb, JianLei2(lei, cb, v as String)) }
            }
            3 -> {
                DialogUtils2.showInputDialog(
                    pars[0].toString(),
                    pars[1].toString(),
                    "",
                    1
                ) { v -> JianEval.runBlock(cb, JianLei2(lei, cb, v as String)) }
            }
            4 -> {
                // Four arguments pass three texts to the single-line input, and the callback
                // receives one string.
                DialogUtils2.showSingleLineInput(
                    pars[0].toString(),
                    pars[1].toString(),
                    pars[2].toString()
                ) { v -> JianEval.runBlock(cb, JianLei2(lei, cb, v as String)) }
            }
            6 -> {
                // Six arguments pass five texts; the callback gets two string values, and both go
                // into the block's scope.
                DialogUtils2.showConfirmDialog(
                    pars[0].toString(),
                    pars[1].toString(),
                    pars[2].toString(),
                    pars[3].toString(),
                    pars[4].toString()
                ) { v, v2 -> JianEval.runBlock(cb, JianLei2(lei, cb, v as String, v2 as String)) }
            }
            8 -> {
                // Eight arguments build an InputDialog. pars[3] is passed before pars[2], and only
                // the first callback value, the entered text, reaches the script.
                val callback: (String) -> Unit = { v -> JianEval.runBlock(cb, JianLei2(lei, cb, v)) }
                App.withActivity(
                    InputDialog(
                        pars[0].toString(),
                        pars[1].toString(),
                        pars[3].toString(),
                        1,
                        1,
                        pars[2].toString(),
                        pars[4].toString(),
                        pars[5].toString(),
                        pars[6].toString(),
                        null,
                        FiveArgCallback<Any?, Any?, Any?, Any?, Any?, Any?> { text, _, _, _, _ -> callback(text as String) }
                    )
                )
            }
        }
    }

    /**
     * Toasts the text and always returns true, so a script can use the call inside an expression.
     */
    fun 输出提示(str: String): Boolean {
        App.toast(str)
        return true
    }

    @JianFun
    fun 选择对话框(data: JianLeiApi, arr: ARR, j2: J2Node) {
        // Only String elements of arr become list items; other elements are skipped. The index
        // given to the block therefore counts only the string entries.
        val itms = ArrayList<ListItem>()
        arr.forEach {
            if (it is String)
                itms.add(ListItem(it))
        }
        // The list card is placed at the x and y values from the scope's configuration, converted
        // by ScriptUtils.toFloat.
        val x = ScriptUtils.toFloat(data.getConf("x"))
        val y = ScriptUtils.toFloat(data.getConf("y"))
        App.withActivity(
            ListCardBuilder(
                itms,
                0,
                x,
                y
            ) { i: Int -> JianEval.runBlock(j2, JianLei2(data, j2, i)) }
        )
    }

    fun 信息框(title: String, str: String): Boolean {
        // The two-argument form shows a confirm dialog with only the localized OK text and a no-op
        // handler, then returns true.
        val ok = App.getString2(R.string.确定)
        App.withActivity(ConfirmOrEditAction(title, str, ok, null, { _: Any? -> }, 0))
        return true
    }

    fun 信息框(str: String): Boolean {
        DialogUtils2.showMessage(str)
        return true
    }

    fun 提示框(str: String): Boolean {
        App.toast(str)
        return true
    }

    @JianFun
    fun 执行(lei: JianLeiApi, code: String): Any {
        // Passes the caller's scope straight to runCode. 执行2 differs only in wrapping that scope
        // in a new JianLei2 first.
        return JianEval.runCode(code, lei, null)
    }

    fun 执行2(lei: JianLeiApi, code: String): Any {
        return JianEval.runCode(code, JianLei2(lei), null)
    }

    fun 打开网页(lei: JianLeiApi, str: String): Boolean {
        // Relative addresses are resolved against the scope with getBaseUrl before routing.
        UrlRouter.openInApp(lei.getBaseUrl(str))
        return true
    }

    fun 打开播放器(name: String, url: String): Boolean {
        // Name and url go to VideoPage.create in that order; the single-argument overload passes
        // the url for both.
        UrlRouter.openPage(VideoPage.create(name, url), false, false)
        return true
    }

    fun 打开播放器(url: String): Boolean {
        UrlRouter.openPage(VideoPage.create(url, url), false, false)
        return true
    }

    fun 打开悬浮播放(url: String): Boolean {
        // The url doubles as the title in this overload. The two-argument form passes url first
        // and name second.
        FloatPlayerManager.`openFloatPage$default`(url, url, null, 4)
        return true
    }

    fun 打开悬浮播放(name: String, url: String): Boolean {
        FloatPlayerManager.`openFloatPage$default`(url, name, null, 4)
        return true
    }

    fun 打开应用2(packageName: String, type: String, value: String): Boolean {
        try {
            // Builds a VIEW intent aimed at a package, using a fixed fallback package when none is
            // given. Extras come from a parsed query string.
            val intent = Intent(Intent.ACTION_VIEW)
            if (packageName.isNotEmpty()) {
                intent.setPackage(packageName)
            } else {
                intent.setPackage("idm.internet.download.manager.plus")
            }
            intent.type = type
            val map = StringUtils.parseQueryParams(value)
            if (map.keys.isNotEmpty()) {
                for (key in map.keys) {
                    val extra = map.getValue(key)
                    // A value beginning with EXTRA_ is expanded to a constant name: "EXTRA_TEXT"
                    // becomes "android.intent.extra.TEXT". Other values are stored as given.
                    if (extra.startsWith("EXTRA_"))
                        intent.putExtra(key, "android.intent.extra." + extra.substring(6))
                    else
                        intent.putExtra(key, map.getValue(key))
                }
            }
            App.withActivity { val activity = this
                activity.startActivity(intent)
            }
            return true
        } catch (e: Exception) {
            App.toast("打开应用失败 $e")
            return false
        }
    }

    fun 打开应用(type: String, url: String): Boolean {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            // Uri.parse and the type go into one setDataAndType call. Any exception yields false
            // with no message.
            intent.setDataAndType(Uri.parse(url), type)
            App.withActivity { val activity = this
                activity.startActivity(intent)
            }
            return true
        } catch (e: Exception) {
            return false
        }
    }

    fun 下载文件(fileName: String, value: String): Boolean {
        // Success means publishText returned a non-null result; 写出文本到下载目录 does exactly the same.
        return DownloadFiles.publishText(fileName, value) != null
    }

    fun 写出文本到下载目录(fileName: String, value: String): Boolean {
        return DownloadFiles.publishText(fileName, value) != null
    }

    fun 取文件标题(fileName: String): String {
        var title: String?
        try {
            // Strips a query string, then keeps what follows the last slash. For example,
            // "a/b/c.mp4?x=1" becomes "c.mp4"; a name with neither marker is returned whole.
            var s = fileName
            if (s.contains("?")) {
                s = s.substring(0, s.indexOf("?"))
            }
            val i = s.lastIndexOf("/")
            if (i != -1) {
                s = s.substring(i + 1)
            }
            title = s
        } catch (e: Exception) {
            title = null
        }
        // A null from the catch becomes an empty string, so callers always get a string.
        return title ?: ""
    }

    @JianFun
    fun 取视频信息(videoPath: String): EON {
        // The retriever is released in finally, so it is freed even when setDataSource throws.
        // That exception still propagates to the script.
        val retr = MediaMetadataRetriever()
        try {
            retr.setDataSource(videoPath)
            // 获取时长（毫秒）
            val time = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
            val width = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
            val height = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
            val eon = EON()
            // Duration is given in whole seconds by integer division: 61999 ms gives 61. A missing
            // or non-numeric duration gives 0.
            eon.put("长度", if (time != null) (time / 1000).toInt() else 0)
            // A missing width or height is concatenated as the text null, giving for example
            // "nullxnull".
            eon.put("分辨率", width + "x" + height)
            return eon
        } finally {
            retr.release()
        }
    }

    @JianFun
    fun 关闭对话框(lei: JianLeiApi) {
        // Only the most recently added dialog is closed, since the list is used as a stack. Its
        // dialog reference is cleared before removal, so the JianDialogObject no longer holds it.
        val root = findRunLei(lei)
        root?.let { la ->
            if (la.dialogs().size > 0) {
                la.dialogs()[la.dialogs().size - 1].also {
                    it.dialog?.dismiss()
                    it.dialog = null
                    la.dialogs().remove(it)
                }
            }
        }
    }

    @JianFun
    fun 关闭所有对话框(lei: JianLeiApi) {
        val root = findRunLei(lei)
        root?.let {
            // Pops from the end until the list is empty, dismissing each dialog. With no run scope
            // found, nothing happens.
            while (it.dialogs().size > 0) {
                it.dialogs()[it.dialogs().size - 1].also { di ->
                    di.dialog?.dismiss()
                    di.dialog = null
                    it.dialogs().remove(di)
                }
            }
        }
    }

    @JianFun
    @Throws(ParserException::class)
    fun 打开(lei: JianLeiApi, target: String): Boolean {
        // Every open dialog is closed before any target is handled, even when the target turns out
        // to be unknown.
        关闭所有对话框(lei)
        if (target.startsWith("#")) {
            // For # targets, the title, url and image come from scope variables, each with a
            // fallback: 标题 then name, url then 地址, img then 图片.
            val titleVar = lei.getVar("标题") ?: lei.getVar("name")
            val title = titleVar?.toString()
            val urlVar = lei.getVar("url") ?: lei.getVar("地址")
            val baseUrl = if (urlVar != null) lei.getBaseUrl(urlVar.toString()) else null
            when (target) {
                "#悬浮播放器" -> {
                    if (baseUrl == null) throw ParserException("播放视频视频，未发现视频地址", -1)
                    // The url is resolved again with getBaseUrl, and each \& is turned back into
                    // &. It is then joined with the title into an m:fvideo route; a null title
                    // appears as the text null.
                    UrlRouter.openInApp("m:fvideo?name=" + title + "&url=" + lei.getBaseUrl(baseUrl).replace("\\&", "&"))
                    return true
                }
                "#图片" -> {
                    val imgVar = lei.getVar("img") ?: lei.getVar("图片")
                    val img = if (imgVar != null) lei.getBaseUrl(imgVar.toString()) else null
                    if (img == null) throw ParserException("打开图片失败，未设定图片地址", -1)
                    UrlRouter.openInApp(img)
                    return true
                }
                "#搜索" -> {
                    // Search prefers the title and falls back to the url. With neither, a message
                    // is shown and true is still returned.
                    val text = title ?: baseUrl
                    if (text == null) {
                        DialogUtils2.showMessage("空文本")
                        return true
                    }
                    UrlRouter.openDefaultSearch(text)
                    return true
                }
                "#信息框", "#文本框" -> {
                    // Lists every scope variable as key=value, each followed by a blank line.
                    var text = ""
                    for ((key, value) in lei.vars()) {
                        text = text + key + "=" + value + "\n\n"
                    }
                    DialogUtils2.showMessage(text)
                    return true
                }
                "#播放器" -> {
                    if (baseUrl == null) throw ParserException("打开播放器失败，未设定地址", -1)
                    UrlRouter.openInApp("m:webvideo?name=" + title + "&url=" + lei.getBaseUrl(baseUrl).replace("\\&", "&"))
                    return true
                }
                "#浏览框" -> {
                    if (baseUrl == null) throw ParserException("打开网页，未设定地址", -1)
                    UrlRouter.openInApp(lei.getBaseUrl(baseUrl))
                    return true
                }
                "#链接管理" -> {
                    if (baseUrl == null) throw ParserException("打开链接管理器失败，未设定地址", -1)
                    // This target only toasts the resolved address.
                    App.toast(lei.getBaseUrl(baseUrl))
                    return true
                }
                else -> App.log("aadsfadsf", target)
            }
        } else if (target.startsWith("q:")) {
            // The q: prefix is stripped and the rest goes through a recursive call, so "q:#搜索"
            // runs the search branch. That call's result is ignored and true is returned.
            打开(lei, target.substring(2))
        } else if (target.trim().startsWith(":")) {
            UrlRouter.openInApp(target)
        } else {
            val scheme = StringUtils.substringBefore(target, ":")
            if (scheme != null && !scheme.contains(".")) {
                UrlRouter.openInApp(target)
            } else {
                App.runOnUi {
                    try {
                        // If the scope has no page data item, the UI task ends quietly. Failures
                        // while building or opening the page are shown as a message.
                        val item = PageViewFactory.buildPageDataItem(lei) ?: return@runOnUi
                        UrlRouter.openPage(QmPage.create(item.id.toLong(), lei.getFileAbsPath(target), item, null), false, false)
                    } catch (e: Exception) {
                        DialogUtils2.showMessage("打开页面失败 $e")
                    }
                }
            }
        }
        return true
    }

    @JianFun
    @Throws(ParserException::class)
    fun 读取视图(data: JianLeiApi, file: File): JianView? {
        // An .e3v file is run as script in a child scope that pre-creates the 界面 variable. The
        // result is whatever JianView the script leaves there; otherwise null is returned.
        if (file.name.endsWith(".e3v", true)) {
            val rt = JianLeiChild(data)
            rt.createVar("界面", "")
            // The parser_listener config is forwarded as the logger only if it is a ScriptLogger;
            // anything else passes null.
            val listener = data.getConf("parser_listener")
            JianEval.runCode(FileIOUtils.readFile2String(file, null), rt, listener as? ScriptLogger)
            (rt.getVar("界面"))?.apply {
                if (this is JianView) {
                    return this
                }
            }
        } else if (file.name.endsWith(".mk", true)) {
            // An .mk file is parsed as an EONNode document and built into a module, using the
            // current activity and a child scope tied to the file path. Any failure, including a
            // missing activity, becomes a ParserException naming the path.
            try {
                val doc = EONNode(FileIOUtils.readFile2String(file, null)!!)
                val activity = App.instance.activity!!
                val lei = PageViewFactory.createChildLei(data, file.absolutePath)
                return PageViewFactory.createModule(activity, VarResolver(doc, lei, null))
            } catch (e: Exception) {
                throw ParserException("加载视图出错 $e : " + file.absolutePath, -1)
            }
        }
        // Files with any other extension give null.
        return null
    }

    fun 对话框(
        data: JianLeiApi,
        name: String,
        eon: EON
    ): JianDialogObject? {
        // The returned object is filled in later by showDialogView's callbacks, so its dialog can
        // still be null when the caller receives it.
        val iobject = JianDialogObject()
        try {
            var width: Float
            var height: Float
            var r: Float
            // 视图 is required. It may be a View or a path string, which is loaded through 读取视图.
            var v = eon["视图"] ?: throw Exception("未定义对话框视图")

            val attrs = EON()
            for (it in eon.entries) {
                if (it.key == "视图" || it.key == "宽度" || it.key == "高度") continue
                attrs.put(it.key, it.value)
            }
            // Sizes are given in dp and converted to pixels only when positive. A missing size
            // stays at -2, which MKV views later replace with their own measured size.
            width = eon.getFloat("宽度") ?: -2f
            if (width > 0) {
                width = CommonUtils.dpToPx(width)
            }
            height = eon.getFloat("高度") ?: -2f
            if (height > 0) {
                height = CommonUtils.dpToPx(height)
            }
            // 圆角 defaults to 0, meaning no card wrapper unless the view is a QvMenu with its own
            // radius.
            r = eon.getFloat("圆角") ?: 0f

            if (v is String) {
                // Paths are resolved against the scope. A missing file, or one that yields no
                // view, raises a ParserException, which is caught below and shown as a message.
                val file = File(data.getFileAbsPath(v))
                if (!file.exists()) throw ParserException("找不到视图 " + v, -1)

                val f = 读取视图(data, file)
                if (f === null) throw ParserException("找不到视图 " + file, -1)
                v = f
            }

            // Anything still not a View, such as a number, is rejected.
            if (v !is View) throw ParserException("输入数据无效", -1)
            var view: View = v

            if (view is MKV) {
                val m = view
                // size is taken from the view once it is initialised, when not given; the dialog
                // shows after that, without blocking the calling thread
                GlobalScope.launch(Dispatchers.Main) {
                    m.onInit(false)
                    if (width == -2f) {
                        width = m.ev.width.toFloat()
                    }
                    if (height == -2f) {
                        height = m.ev.height.toFloat()
                    }
                    showDialogView(data, name, view, width, height, r, iobject)
                }
                // The object is returned before the dialog exists. Errors while showing are
                // reported by showDialogView's own catch, not by this method's.
                return iobject
            }
            showDialogView(data, name, view, width, height, r, iobject)
        } catch (e: Exception) {
            e.printStackTrace()
            DialogUtils2.showMessage("打开对话框失败 $e")
            return null
        }

        return iobject
    }

    private fun showDialogView(data: JianLeiApi, name: String, v: View, width: Float, height: Float, cornerRadius: Float, iobject: JianDialogObject) {
        // Wraps the view in a rounded card when needed, then shows it either as a bottom fragment
        // or as a positioned dialog. In both paths the callback links the shown dialog to iobject
        // and pushes iobject onto the run scope's dialog stack.
        try {
            var view: View = v
            var r = cornerRadius

            if (view is QvMenu) {
                // A QvMenu with no radius given borrows its own cardRadius, converted from dp.
                if (r == 0f) r = CommonUtils.dpToPx(view.cardRadius).toFloat()
            }

            view.setBackgroundResource(R.color.back)

            var dialogWidth = width
            var dialogHeight = height
            // A radius of at least 1 px puts the view in a MaterialCardView with 20 dp padding.
            // Positive sizes are enlarged: with radius 16, width 300 becomes 332 and height 300
            // becomes 308.
            if (r >= 1f) {
                val content = view
                view = MaterialCardView(App.instance.activity!!).apply {
                    radius = r
                    cardElevation = CommonUtils.dpToPx(1f)
                    val p = CommonUtils.dpToPx(20)
                    setPadding(p, p, p, p)
                    addView(content)
                }
                if (height > 0) dialogHeight = r / 2 + height
                if (width > 0) dialogWidth = width + r * 2
            }

            // v2 is the single child of a one-child MaterialCardView, or the view itself
            // otherwise. This keeps a card wrapper from hiding a QvMenu from the checks below.
            val v2: View = if ((view is MaterialCardView && view.childCount == 1)) {
                view.getChildAt(0)
            } else {
                view
            }

            if (name == "底部对话框") {
                val h = dialogHeight.toInt()
                val callback: (ButtonDialogFragment) -> Unit = { fragment ->
                    if (v2 is QvMenu) {
                        // Closing the menu dismisses the fragment.
                        v2.closeListener = { fragment.dismiss() }
                    }
                    iobject.dialog = fragment.dialog
                    findRunLei(data)?.dialogs()?.add(iobject)
                }
                var maxHeight = if (h < 1) CommonUtils.dpToPx(390) else h
                if (maxHeight > CommonUtils.dpToPx(800)) maxHeight = CommonUtils.dpToPx(800)

                val fragment = ButtonDialogFragment.create(false)
                val content = view
                // The content view is attached only when the fragment reports its creation
                // complete. Only then is fragment.dialog recorded and pushed onto the stack.
                fragment.onCreateCompleteEvent = Action {
                    fragment.setView(content)
                    callback(fragment)
                }
                App.withActivity { val activity = this
                    fragment.show(activity.supportFragmentManager, null)
                }
                return
            }

            findRunLei(data)
            // Other names show the view at the scope's x and y config with the computed pixel
            // size. Sizes of -2 are passed through unchanged.
            DiaUtils.showDialogAt(
                view,
                ScriptUtils.toFloat(data.getConf("x")),
                ScriptUtils.toFloat(data.getConf("y")),
                dialogWidth.toInt(),
                dialogHeight.toInt()
            ) { dialog ->
                if (v2 is QvMenu) {
                    // Closing the menu dismisses this dialog.
                    v2.closeListener = { dialog.dismiss() }
                }
                iobject.dialog = dialog.dialog
                findRunLei(data)?.dialogs()?.add(iobject)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            DialogUtils2.showMessage("打开对话框失败 $e")
        }
    }

    fun 对话框2(
        lei: JianLeiApi,
        name: String,
        datas: List<Any?>
    ): JianDialogObject? {
        // Accepts either (view, width, height) with numeric sizes or (view) alone. Any other
        // shape, or non-numeric sizes, returns null without a dialog.
        if (datas.size == 3) {
            val view = datas[0]
            val width = datas[1]
            val height = datas[2]
            if (width is Number && height is Number) {
                val eon = EON()
                eon.put("视图", view)
                eon.put("宽度", width)
                eon.put("高度", height)
                return 对话框(lei, name, eon)
            }
        } else if (datas.size == 1) {
            val eon = EON()
            eon.put("视图", datas[0])
            return 对话框(lei, name, eon)
        }
        return null
    }

    override fun pFun(data: JianLeiApi, name: String, pars: List<Any?>): Any? {
        if (pars.isEmpty()) {
            // With no arguments, the name is first tried as a view type, so a view name wins over
            // the named functions below. This needs a current activity and throws without one.
            App.instance.activity!!.also { activity ->
                JianViewUtils.createJianView(activity, name)?.let { view ->
                    return view
                }
            }
            when (name) {
                "关闭对话框" -> {
                    关闭对话框(data)
                    return true
                }
                "取当前页面" -> {
                    // Without a current web page, an empty anonymous Page is returned, so the
                    // script still gets a Page.
                    App.instance.webPage?.currentPage?.let {
                        return it
                    }
                    return object : Page() {

                    }
                }
            }
        } else {
            when (name) {
                "对话框", "底部对话框" -> {
                    // A null from 对话框2 falls through to the library and base lookup at the end.
                    对话框2(data, name, pars)?.apply {
                        return this
                    }
                }
                "输入对话框" -> {
                    输入对话框(pars, data)
                    return true
                }
                "提示对话框", "信息框" -> {
                    // 提示对话框 and 信息框 share the comma-joined message dialog, while 输出提示 and 提示框 both
                    // toast.
                    信息框(pars)
                    return true
                }
                "输出提示" -> {
                    提示框(pars)
                    return true
                }
                "提示框" -> {
                    提示框(pars)
                    return true
                }
                "弹出输入框" -> {
                    输入对话框(pars, data)
                    return true
                }
                "弹出选择框", "选择对话框" -> {
                    // Only the exact (ARR, block) shape is handled; other shapes fall through to
                    // the end.
                    if (pars.size == 2 && pars[0] is ARR && pars[1] is J2Node) {
                        选择对话框(data, pars[0] as ARR, pars[1] as J2Node)
                        return true
                    }
                }
                "读源码2JSON" -> {
                    netlib()
                    // A wrong argument count returns an empty string. A non-string address is
                    // reported to the parser listener and also returns empty.
                    if (pars.size != 1) return ""
                    val loc = pars[0]
                    if (loc !is String) {
                        data.parserListener?.onError("读源码2Json(getStr/JZ) 失败，地址为空。")
                        return ""
                    }
                    val txt = try {
                        // A request failure is reported to the listener and rethrown as a
                        // ParserException with code -2. A null result becomes an empty string.
                        ExtendFunction2NetLib.sendHttpRequest(loc)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        data.parserListener?.apply {
                            onError("读源码2Json(getStr/JZ) 无法读取 " + loc + " \n " + e)
                        }
                        throw ParserException("读源码2JSON 请求参数有误 " + e, -2)
                    }
                    return txt ?: ""
                }
                "读源码" -> {
                    val eon = netlib().loadNetResource(pars, data)
                    if (eon != null) {
                        // Only a string 源码 entry of the loaded EON is returned; anything else
                        // gives an empty string.
                        val src = eon["源码"]
                        if (src != null && src is String) {
                            return src
                        }
                    }
                    return ""
                }
                "读源码2EON" -> {
                    val eon = netlib().loadNetResource(pars, data)
                    // A null EON falls through to the library and base lookup.
                    if (eon !== null) {
                        return eon
                    }
                }
                "读源码2JSON2" -> {
                    netlib()
                    // Addresses starting with mdata give an empty string, and plain http addresses
                    // are fetched directly. Anything else is parsed as a JSON HttpClass request
                    // description.
                    if (pars.size != 1 || pars[0] !is String) return ""
                    val loc = pars[0] as String
                    if (loc.startsWith("mdata")) return ""
                    if (loc.startsWith("http")) {
                        return NetRequestUtils.fetchHtml(0, loc) ?: ""
                    }

                    try {
                        val req = Gson().fromJson(loc, ExtendFunction2NetLib.HttpClass::class.java) as ExtendFunction2NetLib.HttpClass?
                            ?: return ""
                        // Without a head map, one is created holding only the browser core user
                        // agent.
                        if (req.head == null) {
                            req.head = HashMap()
                            req.head!!["User-Agent"] = AppData.webViewCoreUa
                        }
                        val bodyB = Request.Builder()
                        bodyB.url(req.url!!)

                        if (req.post != null) {
                            // A post map whose only key is @, with a non-empty value, sends that
                            // value as a raw JSON body. Otherwise every entry becomes a form
                            // field, with encode as the charset when set; a media type that fails
                            // to parse leaves it null.
                            if (req.post!!.size == 1 && !req.post!!["@"].isNullOrEmpty()) {
                                var postMediaType: MediaType? = null
                                try {
                                    postMediaType = "application/json;charset=utf-8".toMediaType()
                                } catch (e: IllegalArgumentException) {
                                }
                                bodyB.method("POST", req.post!!["@"]!!.toRequestBody(postMediaType))
                            } else {
                                val form = if (!req.encode.isNullOrEmpty()) FormBody.Builder(Charset.forName(req.encode!!)) else FormBody.Builder()
                                if (!req.encode.isNullOrEmpty()) {
                                    for ((key, value) in req.post!!) {
                                        form.add(key, value)
                                    }
                                } else {
                                    for ((key, value) in req.post!!) {
                                        form.add(key, value)
                                    }
                                }
                                bodyB.method("POST", form.build())
                            }
                        } else if (req.postJson != null) {
                            // postJson is used only when post is absent. Its charset comes from
                            // encode and defaults to utf-8, so encode "gbk" gives
                            // application/json;charset=gbk.
                            val charset = if (!req.encode.isNullOrEmpty()) req.encode else "utf-8"
                            var postMediaType: MediaType? = null
                            try {
                                postMediaType = ("application/json;charset=" + charset).toMediaType()
                            } catch (e: IllegalArgumentException) {
                            }
                            bodyB.method("POST", req.postJson!!.toRequestBody(postMediaType))
                        }

                        // When encode is set, each header value is URL-encoded with that charset
                        // before being added; a space becomes +.
                        if (!req.encode.isNullOrEmpty()) {
                            req.head?.let { head ->
                                for ((key, value) in head) {
                                    val re: String = URLEncoder.encode(value, req.encode)
                                    bodyB.addHeader(key, re)
                                }
                            }
                        } else {
                            req.head?.let { head ->
                                for ((key, value) in head) {
                                    bodyB.addHeader(key, value)
                                }
                            }
                        }

                        val client = HttpClients.getClient(3, false)
                        val req2 = bodyB.build()
                        // The call blocks the calling thread. The body is decoded with decode as
                        // the charset when given, otherwise by OkHttp's string(). Any failure is
                        // rethrown as a plain Exception.
                        val body = client.newCall(req2).execute().body!!

                        return if (!req.decode.isNullOrEmpty()) {
                            String(body.bytes(), Charset.forName(req.decode))
                        } else {
                            body.string()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        throw Exception("无法加载网络文件 $e ")
                    }
                }
                "读源码2JSOUP" -> {
                    netlib()
                    if (pars.size != 1 || pars[0] !is String) return ""
                    val loc = pars[0] as String
                    if (loc.startsWith("mdata")) return ""

                    // Applies the same argument and mdata guards as above, then returns the
                    // fetched document text or an empty string.
                    return NetRequestUtils.fetchDocumentHtml(loc) ?: ""
                }

                else -> {

                }
            }
        }
        // Names not answered above go first to the settings library under the run scope's extend
        // id. A null answer, or a missing run scope or extend, defers to the base class.
        val root = findRunLei(data)
        if (root != null) {
            val extFc = root.extend()
            if (extFc != null) {
                val id = extFc.id
                return App.getSettings().library.p(id, name, pars)
                    ?: super.pFun(data, name, pars)
            }
        }
        return super.pFun(data, name, pars)
    }

    override fun evalJS(lei: JianLeiApi, 源: String, 脚本: String): String {
        // Each call evaluates in a fresh JianLei rather than the caller's scope. The cryptojs
        // asset text is passed to JsFactory, or an empty string if the asset cannot be read.
        val lei1 = JianLei()
        App.getSettings()
        val cryptoJsCode = FileUtils2.readAsset(App.getContext(), "js/cryptojs.js") ?: ""
        return JsFactory(源, lei1, cryptoJsCode).evaluate(脚本)
    }

    @Throws(UnsupportedEncodingException::class)
    fun RC4加密(str: String, pass: String): String {
        // The two-argument RC4 overloads fix the charset to UTF-8; the three-argument ones take it
        // from the script.
        return MiscUtils.rc4EncryptHex(str, pass, "UTF-8")
    }

    @Throws(UnsupportedEncodingException::class)
    fun RC4解密(str: String, pass: String, chartSet: String): String {
        return MiscUtils.rc4DecryptHex(str, pass, chartSet)
    }

    @Throws(UnsupportedEncodingException::class)
    fun RC4解密(str: String, pass: String): String {
        return MiscUtils.rc4DecryptHex(str, pass, "UTF-8")
    }

    @Throws(UnsupportedEncodingException::class)
    fun RC4加密(str: String, pass: String, chartSet: String): String {
        return MiscUtils.rc4EncryptHex(str, pass, chartSet)
    }

    fun DES加密(str: String, pass: String): String {
        var encryptedValue: String? = null
        try {
            // Empty text and keys shorter than 8 characters are rejected. DESKeySpec uses only the
            // first 8 key bytes, and the ciphertext is returned as Base64.
            if (str.isEmpty()) throw Exception("原文不能为空！")
            if (pass.isEmpty() || pass.length < 8) throw Exception("密钥不能为空，且密钥必须大于等于8位！")
            val clearText = str.toByteArray(charset("utf-8"))
            // DES算法要求有一个可信任的随机数源
            val sr = SecureRandom()
            val desKey = DESKeySpec(pass.toByteArray(charset("utf-8")))
            val keyFactory = SecretKeyFactory.getInstance("DES")
            val securekey = keyFactory.generateSecret(desKey)
            val cipher = Cipher.getInstance("DES")
            cipher.init(Cipher.ENCRYPT_MODE, securekey, sr)
            encryptedValue = EncodeUtils.base64Encode2String(cipher.doFinal(clearText))
        } catch (e: Throwable) {
            e.printStackTrace()
            throw e
        }
        return encryptedValue!!
    }

    @Throws(Exception::class)
    fun DES解密(str: String, pass: String): String {
        // Uses the same key checks as DES加密 and expects Base64 input. The plaintext is built
        // without a charset argument, so the platform default charset is used.
        if (str.isEmpty()) throw Exception("密文不能为空！")
        if (pass.isEmpty() || pass.length < 8) throw Exception("密钥不能为空，且密钥必须大于等于8位！")
        val data = EncodeUtils.base64Decode(str)
        val sr = SecureRandom()
        val desKey = DESKeySpec(pass.toByteArray(charset("utf-8")))
        val keyFactory = SecretKeyFactory.getInstance("DES")
        val securekey = keyFactory.generateSecret(desKey)
        val cipher = Cipher.getInstance("DES")
        cipher.init(Cipher.DECRYPT_MODE, securekey, sr)
        val decryptedData = cipher.doFinal(data)
        return String(decryptedData)
    }

    fun BASE64加密(str: String): String {
        return EncodeUtils.base64Encode2String(str.toByteArray(Charsets.UTF_8))
    }

    @Throws(ParserException::class)
    fun BASE64解密(str: String): String {
        try {
            // Invalid Base64 becomes a ParserException that quotes the input.
            return String(EncodeUtils.base64Decode(str), Charsets.UTF_8)
        } catch (e: Exception) {
            throw ParserException("解析base64失败 对象或并非加密后文本 $str", 0)
        }
    }

    fun URL编码(str: String): String {
        // Empty input returns empty. UTF-8 is a required Java charset, so the AssertionError
        // branch is not reached in practice.
        return if (str.isEmpty()) "" else try {
            URLEncoder.encode(str, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            throw AssertionError(e)
        }
    }

    fun URL解码(str: String): String {
        return if (str.isEmpty()) "" else try {
            var str = str
            // Before decoding, a % not followed by two hex digits becomes %25, and every + becomes
            // %2B. Both then survive literally: "50%+1" decodes to "50%+1" instead of failing or
            // turning + into a space.
            str = str.replace("%(?![0-9a-fA-F]{2})".toRegex(), "%25").replace("\\+".toRegex(), "%2B")
            URLDecoder.decode(str, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            throw AssertionError(e)
        }
    }

    fun UA设置(lei: JianLeiApi) {
        // The dialog is placed at the scope's x and y config. The chosen string replaces the
        // global browser core user agent, and the current tabs are reloaded.
        Widget.showUaDialog(ScriptUtils.toFloat(lei.getConf("x")), ScriptUtils.toFloat(lei.getConf("y"))) { str ->
            AppData.webViewCoreUa = str as String
            App.withActivity {
                App.instance.webPage?.tabManager?.onReload()
            }
        }
    }

}
