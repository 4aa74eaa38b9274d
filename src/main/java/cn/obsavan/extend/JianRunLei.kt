/*
 * Acts as the runtime context for a Jian script: start reads the script file at filePath and hands
 * its text to JianEval with this object as the context. An instance built with a parent is a child
 * whose float buttons, dialogs, extension info, config, variables, events and functions fall back
 * to or are delegated up the parent chain. Float buttons and dialogs are tracked so onKill can
 * remove the buttons, kill the dialogs and clear the stored config.
 */
package cn.obsavan.extend

import app.fragment2.BaseTabFragment
import app.action2.UrlRouter
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.extend.item.EVPageDataItem
import cn.obsavan.extend.item.ExtendInfo
import cn.obsavan.extend.jian.JianDialogObject
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.isNullOrEmpty
import cn.obsavan.toolutils.utils.substringAfterLast
import cn.obsavan.toolutils.utils.substringBefore
import cn.obsavan.toolutils.utils.substringBeforeLast
import cn.nr19.jian.`object`.JianLei
import cn.nr19.jian.token.E2Node
import cn.nr19.jian.token.E3Node
import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.JsNode
import cn.nr19.jian.token.NFunNode
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.StrNode
import cn.nr19.jian_view.view.FloatBtn
import app.files.UrlUtils
import app.renroto.JianEval
import app.renroto.ScriptLogger
import app.text.CommonHelpers
import java.io.File
import java.util.regex.Pattern
import com.blankj.utilcode.util.FileIOUtils

class JianRunLei : JianLei {

    private var extend = ExtendInfo()

    private var floatbtns = ArrayList<FloatBtn>()
    private var dialogs = ArrayList<JianDialogObject>()

    /**
     * Each assignment also stores the file name under the "TAG" config key, e.g. "/a/b/main.js"
     * stores "main.js".
     */
    var filePath = ""
        set(value) {
            field = value
            setConf("TAG", value.substringAfterLast("/") ?: "")
        }


    private var reqryPageData: EVPageDataItem? = null

    /**
     * The id set first is kept only when the page data carries no extent; otherwise the whole
     * ExtendInfo is replaced by that extent.
     */
    constructor(extendId: Long, filePath: String, reqryPageData: EVPageDataItem?) : super() {
        extend.id = extendId
        this.filePath = filePath
        this.reqryPageData = reqryPageData
        reqryPageData?.extent?.let {
            extend = it
        }
    }

    var parent: JianRunLei? = null

    /**
     * A child has no page data of its own, so reqryPage and createPageData rely on the parent.
     */
    constructor(filePath: String, parent: JianRunLei) : super() {
        this.parent = parent
        this.filePath = filePath
    }

    /**
     * 该扩展所创建的浮动按钮
     */
    fun createFloatBtn(): FloatBtn {
        // Children delegate, so every button ends up in the root's list and is removed when the
        // root is killed.
        parent?.let {
            return it.createFloatBtn()
        }
        // Requires a live activity; the !! throws when there is none.
        val btn = FloatBtn(App.instance.activity!!)
        btn.setTag(R.id.EID, extend.id)
        App.withWebPage { runCreateFloatBtn(btn, this) }
        floatbtns.add(btn)
        return btn
    }

    fun dialogs(): java.util.ArrayList<JianDialogObject> {
        // This reads the parent's field directly, so only one level up is consulted, not the whole
        // chain.
        parent?.dialogs?.let {
            return it
        }
        return dialogs
    }

    fun createPageData(): EVPageDataItem {
        val item = EVPageDataItem()
        item.id = extend().id.toInt()
        reqryPageData?.let {
            it.data?.let {
                item.data.putAll(it)
            }
        }
        // Own variables are added after the page data, so they override entries with the same key.
        item.data.putAll(vars)

        return item
    }

    fun setExtend(e: ExtendInfo) {
        extend = e
    }

    fun extend(): ExtendInfo {
        parent?.extend()?.let {
            return it
        }
        return extend
    }

    fun start(logger: ScriptLogger): Any {

        // The !! throws if the file cannot be read.
        val code = FileIOUtils.readFile2String(filePath)!!

        return JianEval.runCode(code, this, logger)
    }

    override fun getBaseUrl(url: String): String {
        var basic = url
        // Values containing "://" are returned unchanged. Relative ones are resolved against
        // baseURL only when the extension enables it.
        if(!basic.contains("://", false)) {
            val ei = extend()
            if (ei.enableBaseUrl) {
                basic = UrlUtils.resolveUrl(basic, ei.baseURL)
            }
        }
        return basic
    }

    fun gVar2Str(str: String): String? {
        return when (val vari = getVar(str)) {
            is String -> vari
            is StrNode -> vari.value
            is Number,is Boolean -> vari.toString()
            else -> null
        }
    }

    override fun onKill() {
        super.onKill()
        App.withWebPage {
            // The head is removed on each pass. A button is detached from the frame only when a
            // tab manager exists, but it is always dropped from the list.
            while (floatbtns.size > 0) {
                tabManager?.let { tm ->
                    val btn = floatbtns[0]
                    App.withActivity { tm.getFloatButton()?.removeView(btn) }
                }
                floatbtns.removeAt(0)
            }
            dialogs.forEach {
                it.onKill()
            }
            dialogs.clear()
        }
        // Config is cleared outside the web-page block.
        datas.clear()
    }

    override fun getFileAbsPath(path: String): String {

        if(path.startsWith(AppData.extendsDir, false)){
            return path
        }

        // a short alphabetic prefix before ":" is a scheme, so the path is kept as it is
        path.substringBefore(":")?.let {
            if (it.length < 10) {
                val isWord = if (it == "^[a-zA-Z]+$") {
                    true
                } else {
                    try {
                        if (!it.isNullOrEmpty() && !"^[a-zA-Z]+$".isNullOrEmpty()) {
                            Pattern.compile("^[a-zA-Z]+$", Pattern.CASE_INSENSITIVE).matcher(it).find()
                        } else {
                            false
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        false
                    }
                }
                if (isWord) {
                    return path
                }
            }
        }

        val file = File(filePath)
        // The base is filePath itself if it is a directory, else its part before the last "/". For
        // example, "/x/ext/main.js" with "img/a.png" gives "/x/ext/img/a.png".
        var absPath = if (file.isDirectory) (file.absolutePath ?: filePath) else (filePath.substringBeforeLast("/") ?: filePath)
        if (!absPath.endsWith("/",false)) {
            absPath += "/"
        }
        val file1 = absPath + path
        if (File(file1).exists()) {
            return file1
        }

        // If that file is missing and the script lies under extendsDir, the path is joined to the
        // extension's top-level folder. With extendsDir "/d/ext/" and filePath
        // "/d/ext/abc/sub/m.js", the folder is "abc".
        if (filePath.startsWith(AppData.extendsDir, false) && filePath.length > AppData.extendsDir.length){
            val file2 = filePath.substring(AppData.extendsDir.length, filePath.length).substringBefore("/")!!
            return CommonHelpers.concat(AppData.extendsDir + file2 + "/", path)
        }

        // A path that matches nothing is returned unchanged, without any existence check.
        return path
    }

    override fun getConf(key: String): Any? {
        return when (key) {
            "lei_tag_net_eon" -> {
                // Own config wins; otherwise the key is looked up through the parent chain.
                datas[key] ?: (parent?.getConf(key))
            }
            "code" -> {
                // The value is first turned into text, with anything unknown becoming "", and then
                // passed through resolveTempText. This pairs with setConf storing cacheText
                // output.
                UrlRouter.resolveTempText(
                    (datas[key] ?: (parent?.getConf(key))).let {
                        when (it) {
                            is String -> it
                            is Number -> it.toString()
                            is E3Node -> it.value
                            is JsNode -> it.value
                            is E2Node -> it.value
                            is Node -> it.toString()
                            else -> ""
                        }
                    }
                )
            }
            else -> {
                datas[key] ?: (parent?.getConf(key))
            }
        }
    }

    override fun setConf(key: String, value: Any) {
        when (key) {
            "code" -> {
                // Any supported value type is normalized to a string before caching, so getConf
                // always gets text back for "code".
                datas[key] = UrlRouter.cacheText(
                    when (value) {
                        is String -> value
                        is Number -> value.toString()
                        is E3Node -> value.value
                        is JsNode -> value.value
                        is E2Node -> value.value
                        is Node -> value.toString()
                        else -> ""
                    }
                )
            }
            else -> {
                datas[key] = value
            }
        }
    }

    override fun getVar(key: String): Any? {

        // "M" always yields the app settings' appFunction, shadowing any script variable of that
        // name.
        if(key=="M"){
            return App.getSettings().appFunction
        }

        // Lookup order is own variables, then request page data, then the parent chain, then the
        // extension's values.
        return super.getVar(key) ?: reqryPageData?.get(key) ?: parent?.getVar(key) ?: extend().getVal(key)
    }

    fun reqryPage(): EVPageDataItem? {
        // Only one parent level is consulted here.
        return reqryPageData ?: parent?.reqryPageData
    }

    fun getVar2(key: String): Any? {
        // Unlike getVar, this reads only this instance's variables.
        return vars[key]
    }

    fun delVar(key: String) {
        if (vars.containsKey(key)) {
            vars.remove(key)
        }
    }

    override fun vars(): Map<String, Any> {
        // The parent's merged map goes in first, so this instance's variables override the same
        // keys.
        var map = HashMap<String, Any>()
        parent?.let {
            map.putAll(it.vars())
        }
        map.putAll(vars)
        return map
    }

    override fun getEvent(name: String, parsSize: Int): J2Node? {
        return super.getEvent(name, parsSize) ?: return parent?.getEvent(name, parsSize)
    }

    override fun getFun(name: String, pars: List<Any>): NFunNode? {
        return super.getFun(name, pars) ?: parent?.getFun(name, pars)
    }

    companion object {
        /** Puts [btn] into the float-button frame of the fragment's tab manager. */
        @JvmStatic
        fun runCreateFloatBtn(btn: FloatBtn, fragment: BaseTabFragment): Any {
            // The button is added on the UI thread; with no tab manager nothing is added, yet Unit
            // is still returned.
            fragment.tabManager?.let { tm ->
                App.runOnUi { tm.getFloatButton()?.addView(btn) }
            }
            return Unit
        }
    }
}
