/*
 * Collects the browser page's helpers for its WebKt view: userscript injection, actions on
 * selected text, the bottom tool panels and the find bar, third-party links, and downloads. For
 * userscripts, getScriptList(pageSign, url) picks the cached scripts whose match rules fit the URL
 * and keeps that list per page in nScripeList. putScript(web, state, runlist) then injects each
 * script when the page reaches the load stage named by its runat. The wrapper built by putScript
 * calls window["mborwser_tm2"] as soon as it runs, so createStartScript's bridge must already be
 * on the page. The panel helpers add a view to page.mRoot and re-anchor the swipe or frame
 * container against it, and their close counterparts undo that. download() checks the URL, then
 * hands off to the built-in bottom-sheet flow or to an external download app according to
 * AppSettings.downloaderType.
 */
package cn.obsavan.page.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Base64
import android.view.ActionMode
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.webkit.WebView
import android.widget.RelativeLayout
import android.widget.TextView
import cn.wellalix.page.web.WebKt
import cn.wellalix.page.web.WebPage
import cn.wellalix.page.web.c.WebScriptPutState
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.data.PageState
import cn.obsavan.apps.luyou.ad.AdReg
import cn.obsavan.apps.luyou.net.NetRequestUtils
import cn.obsavan.apps.sql.DownloadSql
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.apps.utils.NetCache
import cn.obsavan.apps.utils.WebScriptCache
import cn.obsavan.gecko.ActivityInvoker
import cn.obsavan.gecko.补全火狐扩展文件名
import cn.obsavan.mbrowser.R
import cn.obsavan.mtools.net.download.DownloadInfo
import cn.obsavan.mtools.net.download.MDownloader
import cn.obsavan.page.idia.FanyiDialog
import cn.obsavan.page.web.element_hide.ElementHideView
import cn.obsavan.page.web.fanyi.BingFanyi
import cn.obsavan.page.web.script.WebScriptItem
import cn.obsavan.page.web.webview.MWebKt
import cn.obsavan.toolutils.utils.InputDialogBuilder
import cn.obsavan.toolutils.utils.escapeDelimiter
import cn.obsavan.toolutils.utils.firstRegexGroups
import cn.obsavan.toolutils.utils.isBlankString
import cn.obsavan.toolutils.utils.isNullOrEmpty
import cn.obsavan.toolutils.utils.matchesRegex
import cn.obsavan.toolutils.utils.substringAfter
import cn.obsavan.toolutils.utils.substringBefore
import cn.obsavan.toolutils.utils.substringBetween
import cn.nr19.browser.core.download.DownloadFiles
import cn.nr19.browser.core.download.DownloadTaskFactory
import cn.nr19.jian.`object`.EON
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThreadUtils
import app.ui2.WebDebugView
import engine.MDownloaderFactory
import org.json.JSONObject
import permission.PermissionRequest2
import app.dialog.PopupManager
import app.action2.UrlRouter
import app.settings.AppSettings
import app.files.CommonUtils
import app.files.FileUtils2
import app.files.UrlUtils
import app.files.WildcardMatcher
import java.io.ByteArrayInputStream
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.Locale
import java.util.concurrent.locks.ReentrantReadWriteLock
import java.util.regex.Pattern

/**
 * Because this is an object, its fields are held once per process and shared by every page that
 * uses it.
 */
object WebUtils {

    /**
     * Hosts for which isWhileLink returns true. openThirdUrl launches a link straight away when
     * the current page's host is in this list. Entries are compared by exact string, and null
     * entries are skipped.
     */
    var nWhileLink: MutableList<String?> = ArrayList()   //不拦截的域名
    /**
     * Keyed by page sign. getScriptList(pageSign, url) fills an entry on the first request for a
     * page and returns it unchanged after that. removeScriptState drops the entry so that the next
     * request recomputes it. Entries get state 3 once their injection callback has run.
     */
    var nScripeList: MutableMap<String, List<WebScriptPutState>> = HashMap()   //生效中的扩展脚本列表

    //--------------------------------- JS 长按功能 --------------------------------------
    const val longtext_copy = 1
    /**
     * Type codes passed into the selection script and switched on in longClickFun; longtext_copy
     * is 1. The paste code 4 is sent by the paste menu action, but longClickFun has no branch for
     * it.
     */
    const val longtext_yi = 2
    const val longtext_search = 3
    const val longtext_paste = 4

    /**
     * 创建脚本开始加载的代码：putScript 包装的脚本所调用的 window["mborwser_tm2"]，经页面的 WebYyScriptApi（window.a<pageSign>）实现
     * @return String
     */
    fun createStartScript(pageSign: String):String {
        // The returned script installs window["mborwser_tm2"] once per page, because its first
        // statement returns if the bridge exists, and then calls b.initend(). b is the page's
        // native object window["a"+pageSign]. Each xmlhttpRequest takes an id from a counter it
        // shares with menu commands (x1, x2, ...), keeps its details in xhrs and sends the id to
        // native code. xmlHttpcallback uses the id to find the details, turns namesAndValues pairs
        // into "name: value\r\n" lines, and parses JSON or Base64-decodes arraybuffer and blob
        // bodies. It drops the entry after any event except onloadstart.
        return """(function(){
if(window["mborwser_tm2"])return;
var b=window["a$pageSign"],menus=window.mbrowser_yy_menu=window.mbrowser_yy_menu||{},n=0,xhrs={};
function str(v){return v==null?"":String(v)}
window["mborwser_tm2"]={
openInTab(url){b.openInTab(str(url));return {close(){}}},
xmlhttpRequest(tm){return function(d){var cl="x"+(++n);xhrs[cl]=d;
 b.xmlhttpRequest(str(d.method||"GET"),str(d.url),JSON.stringify(d.headers||{}),d.data==null?"":(typeof d.data=="string"?d.data:JSON.stringify(d.data)),d.redirect!="manual",str(d.cookie),!!d.binary,!!d.nocache,!!d.revalidate,d.timeout||0,"",str(d.responseType),str(d.overrideMimeType),!!d.anonymous,str(d.user),str(d.password),cl);
 return {abort(){delete xhrs[cl]}}}},
xmlHttpcallback(cl,ev,type,json){var d=xhrs[cl];if(!d)return;var r=JSON.parse(json),h=(r.responseHeaders||{}).namesAndValues||[],hs="";
 for(var i=0;i+1<h.length;i+=2)hs+=h[i]+": "+h[i+1]+"\r\n";
 r.responseHeaders=hs;r.responseText=r.response;r.context=d.context;
 if(type=="json"){try{r.response=JSON.parse(r.response)}catch(e){}}
 else if(type=="arraybuffer"||type=="blob"){var s=atob(r.response),a=new Uint8Array(s.length);for(var j=0;j<s.length;j++)a[j]=s.charCodeAt(j);r.response=type=="blob"?new Blob([a]):a.buffer}
 if(ev=="onload"&&d.onreadystatechange)d.onreadystatechange(r);
 if(d[ev])d[ev](r);
 if(ev!="onloadstart")delete xhrs[cl]},
getResourceURL(u){return function(k){var v=b.getResourceUrl(u,str(k));return v==null?null:atob(v)}},
getResourceText(u){return function(k){return b.getResourceText(u,str(k))}},
addStyle(css){var e=document.createElement("style");e.textContent=css;(document.head||document.documentElement).appendChild(e);return e},
addElement(p,tag,attrs){if(typeof p=="string"){attrs=tag;tag=p;p=document.head||document.documentElement}var e=document.createElement(tag);
 for(var k in attrs||{}){if(k=="textContent")e.textContent=attrs[k];else e.setAttribute(k,attrs[k])}p.appendChild(e);return e},
log(...a){b.log(a.join(" "));console.log(...a)},
registerMenuCommand(u){return function(name,fn){var m=menus[u]=menus[u]||{},id=++n;m[id]=fn;b.registerMenuCommand(u,id,str(name));return id}},
unregisterMenuCommand(u){return function(id){if(menus[u])delete menus[u][id];b.unregisterMenuCommand(u,id)}},
getValue(u){return function(k,def){var v=b.getValue(u,str(k));if(v==null)return def;try{return JSON.parse(v)}catch(e){return v}}},
setValue(u){return function(k,v){b.setValue(u,str(k),JSON.stringify(v))}},
deleteValue(u){return function(k){b.delValue(u,str(k))}},
listValues(u){return function(){return b.listValues(u).split("\n").filter(function(k){return k.trim()})}},
info(u){var o=JSON.parse(b.info(u));return Object.assign(function(){return o},o)},
notification(d,title,image,onclick){if(typeof d!="object")d={text:d,title:title,image:image,onclick:onclick};
 var r=b.notification(str(d.title),str(d.text),str(d.image),!!d.highlight,!!d.silent,d.timeout||0);if(r==0&&d.onclick)d.onclick();if(d.ondone)d.ondone()},
download(d,name){if(typeof d!="object")d={url:d,name:name};b.download(str(d.url),str(d.name))},
setClipboard(s){b.setClipboard(str(s))}
};
b.initend();
})();"""
    }

    /**
     * Wraps one userscript in a function whose parameters are GM plus one GM_ name for each API
     * the script declares, then calls it with matching bridge expressions. The script body
     * therefore sees those names as local variables. The work runs through App.runOnNormalThread
     * because it reads files and may fetch required scripts over the network. end is called on
     * that same thread after evaluateJavascript has been issued.
     */
    fun putScript(web: WebKt,item: WebScriptItem, end: () -> Unit) {
        App.runOnNormalThread {
            // 拼接脚本：以 GM 接口为形参包装脚本内容，再以实参调用
            val code = StringBuilder()
            // The wrapper is stored on window under the script's unid so that the final call line
            // can invoke it by that key.
            code.append(" window[\"" + item.unid + "\"] = function(")
            // args collects the call's actual arguments in parameter order, and gm collects the
            // members of the object passed as GM.
            val args = StringBuilder()
            val gm = StringBuilder()
            // GM is the first parameter. Its argument, an object literal, is inserted at the front
            // of args after the loop.
            code.append("GM,")
            for (api in item.yyApis) {
                // The check skips an API only when its raw name text already occurs somewhere
                // inside the built argument list.
                if (args.contains(api)) continue
                // Both spellings lead to the same key: "GM.getValue" and "GM_getValue" each become
                // "gm_getvalue" after the case-insensitive replace and lowercasing.
                val name = api.replace("GM.", "GM_", true).lowercase(Locale.getDefault())
                when (name) {
                    "gm_openintab" -> {
                        code.append("GM_openInTab,")
                        // Each branch appends to code and args together, so parameter i of the
                        // wrapper always lines up with argument i.
                        args.append("window[\"mborwser_tm2\"].openInTab")
                        args.append(",")
                        gm.append("openInTab(...args){return window[\"mborwser_tm2\"].openInTab(...args)},")
                    }
                    "gm_xmlhttprequest" -> {
                        code.append("GM_xmlhttpRequest,")
                        // The bridge's xmlhttpRequest is a factory. It is called here with the
                        // bridge itself, and the function it returns is what the script receives.
                        args.append("window[\"mborwser_tm2\"].xmlhttpRequest(window[\"mborwser_tm2\"])")
                        args.append(",")
                        gm.append("xmlhttpRequest(...args){return window[\"mborwser_tm2\"].xmlhttpRequest(window[\"mborwser_tm2\"])(...args)},")
                    }
                    "gm_getresourceurl" -> {
                        code.append("GM_getResourceURL,")
                        // APIs that keep per-script values, menus or resources are bound to
                        // item.unid here, so each script gets its own closure on the bridge.
                        val fn = "window[\"mborwser_tm2\"].getResourceURL(\"" + item.unid + "\")"
                        args.append(fn)
                        args.append(",")
                        gm.append("getResourceURL(...args){return " + fn + "(...args)},")
                    }
                    "gm_addstyle" -> {
                        code.append("GM_addStyle,")
                        args.append("window[\"mborwser_tm2\"].addStyle")
                        args.append(",")
                        gm.append("addStyle(...args){return window[\"mborwser_tm2\"].addStyle(...args)},")
                    }
                    "gm_log" -> {
                        code.append("GM_log,")
                        args.append("window[\"mborwser_tm2\"].log")
                        args.append(",")
                        gm.append("log(...args){return window[\"mborwser_tm2\"].log(...args)},")
                    }
                    "gm_unregistermenucommand" -> {
                        code.append("GM_unregisterMenuCommand,")
                        val fn = "window[\"mborwser_tm2\"].unregisterMenuCommand(\"" + item.unid + "\")"
                        args.append(fn)
                        args.append(",")
                        gm.append("unregisterMenuCommand(...args){return " + fn + "(...args)},")
                    }
                    "gm_listvalues" -> {
                        code.append("GM_listValues,")
                        val fn = "window[\"mborwser_tm2\"].listValues(\"" + item.unid + "\")"
                        args.append(fn)
                        args.append(",")
                        gm.append("listValues(...args){return " + fn + "(...args)},")
                    }
                    "gm_notification" -> {
                        code.append("GM_notification,")
                        args.append("window[\"mborwser_tm2\"].notification")
                        args.append(",")
                        gm.append("notification(...args){return window[\"mborwser_tm2\"].notification(...args)},")
                    }
                    "gm_registermenucommand" -> {
                        code.append("GM_registerMenuCommand,")
                        val fn = "window[\"mborwser_tm2\"].registerMenuCommand(\"" + item.unid + "\")"
                        args.append(fn)
                        args.append(",")
                        gm.append("registerMenuCommand(...args){return " + fn + "(...args)},")
                    }
                    "gm_deletevalue" -> {
                        code.append("GM_deleteValue,")
                        val fn = "window[\"mborwser_tm2\"].deleteValue(\"" + item.unid + "\")"
                        args.append(fn)
                        args.append(",")
                        gm.append("deleteValue(...args){return " + fn + "(...args)},")
                    }
                    "gm_info" -> {
                        code.append("GM_info,")
                        val fn = "window[\"mborwser_tm2\"].info(\"" + item.unid + "\")"
                        args.append(fn)
                        args.append(",")
                        gm.append("info(...args){return " + fn + "(...args)},")
                    }
                    "gm_addelement" -> {
                        code.append("GM_addElement,")
                        args.append("window[\"mborwser_tm2\"].addElement")
                        args.append(",")
                        gm.append("addElement(...args){return window[\"mborwser_tm2\"].addElement(...args)},")
                    }
                    "gm_download" -> {
                        code.append("GM_download,")
                        args.append("window[\"mborwser_tm2\"].download")
                        args.append(",")
                        gm.append("download(...args){return window[\"mborwser_tm2\"].download(...args)},")
                    }
                    "gm_setvalue" -> {
                        code.append("GM_setValue,")
                        val fn = "window[\"mborwser_tm2\"].setValue(\"" + item.unid + "\")"
                        args.append(fn)
                        args.append(",")
                        gm.append("setValue(...args){return " + fn + "(...args)},")
                    }
                    "gm_setclipboard" -> {
                        code.append("GM_setClipboard,")
                        // In this branch the comma is part of the string and no member is added to
                        // gm, so only the GM_setClipboard parameter receives the function.
                        args.append("window[\"mborwser_tm2\"].setClipboard,")
                    }
                    "gm_getresourcetext" -> {
                        code.append("GM_getResourceText,")
                        val fn = "window[\"mborwser_tm2\"].getResourceText(\"" + item.unid + "\")"
                        args.append(fn)
                        args.append(",")
                        gm.append("getResourceText(...args){return " + fn + "(...args)},")
                    }
                    "gm_getvalue" -> {
                        code.append("GM_getValue,")
                        val fn = "window[\"mborwser_tm2\"].getValue(\"" + item.unid + "\")"
                        args.append(fn)
                        args.append(",")
                        gm.append("getValue(...args){return " + fn + "(...args)},")
                    }
                    else -> {
                        "未知权限" + name
                    }
                }
            }
            // The trailing comma is removed so that gm can sit inside the object literal below.
            if (gm.endsWith(",")) {
                gm.deleteCharAt(gm.length - 1)
            }
            // The GM object always carries unid. For example, if item.unid is "u1" and only GM_log
            // is declared, args begins ({unid : "u1",log(...args){...}}), followed by the bridge's
            // log.
            if (gm.isEmpty()) {
                args.insert(0, "({unid : \"" + item.unid + "\"}),")
            } else {
                args.insert(0, "({unid : \"" + item.unid + "\"," + gm + "}),")
            }
            // Both trailing commas are removed so the parameter list and the argument list close
            // cleanly and keep the same count.
            if (args.endsWith(",")) {
                args.deleteCharAt(args.length - 1)
            }
            if (code.endsWith(",")) {
                code.deleteCharAt(code.length - 1)
            }
            // The function body holds the required files first and then the script itself, so the
            // libraries it needs are defined before its code runs.
            code.append("){\n")
            for (req in item.require) {
                if (req.startsWith("file://")) {
                    code.append(FileIOUtils.readFile2String(req.substring(7)))
                    code.append("\n\n")
                    continue
                }
                // An http require is taken from NetCache first and fetched only on a cache miss. A
                // fetched text is cached only when it is longer than 100 characters, so shorter
                // responses are fetched again next time. Null or empty text adds nothing, and
                // requires with any other prefix are ignored.
                if (req.startsWith("http")) {
                    val dir = File(AppData.cacheDir + "net/")
                    if (!dir.exists()) dir.mkdirs() else dir.isDirectory
                    val cache = NetCache()
                    var text = cache.readCache(req)
                    if (text == null) {
                        text = NetRequestUtils.fetchHtml(0, req)
                        if (text != null && text.length > 100) {
                            cache.writeCache(-1, req, text)
                        }
                    }
                    if (!isNullOrEmpty(text)) {
                        code.append(text)
                        code.append("\n\n")
                    }
                }
            }
            code.append("\n\n")
            // The script's own file comes last, inside the same function scope as its requires.
            code.append(FileIOUtils.readFile2String(item.filePath))
            code.append("\n}")
            // This calls the wrapper stored on window with the argument list built alongside the
            // parameters.
            code.append("\nwindow[\"" + item.unid + "\"](" + args + ")")
            if (code.toString().length > 0) {
                web.evaluateJavascript(code.toString())
            }
            // end runs after every injection attempt, whether or not the script declared any APIs.
            // The runlist overload uses it to mark the entry with state 3.
            end()
        }
    }

    var listLock = ReentrantReadWriteLock()
    var listLockRead = listLock.readLock()
    var listLockWrite = listLock.writeLock()

    /**
     * Builds a new state object for each cached script whose match rules fit url. Each copies the
     * script's runat and starts at state 0. The result keeps the order of WebScriptCache.scripts,
     * and a script with an empty match list is included for any URL.
     */
    fun getScriptList(url:String): List<WebScriptPutState> {
        val list = ArrayList<WebScriptPutState>()
        for(item in WebScriptCache.scripts) {
            if(eqScriptMatch(item.match, url)) {
                val state = WebScriptPutState()
                state.script = item
                state.runat = item.runat
                state.state = 0
                list.add(state)
            }
        }

    return list
    }

    /**
     * When this is true, openThirdUrl stops after its fixed host checks, so it neither launches
     * whitelisted links nor calls res.
     */
    var banLink = false

    /**
     * The injected script reads the selection through whichever of three selection APIs exists,
     * using an empty string if none does. It passes the text to window.webmx.longTextCallBack
     * together with type, which is inserted as a number literal.
     */
    fun getSelectedData(web: WebKt, type:Int) {
        web.evaluateJavascript("(function getSelectedText() {var txt = '';var type = " + type
                + ";if (window.getSelection != null) {txt = window.getSelection().toString();} else if (window.document.getSelection) {txt = window.document.getSelection().toString();} else if (window.document.selection) {txt = window.document.selection.createRange().text;}window.webmx.longTextCallBack(type,txt);})()")
    }

    fun longClickFun(type:Int, text:String?) {
        // Null text, empty text and text that is only whitespace are ignored.
        if(text== null|| text.isEmpty()) return
        // 去掉空白字符后无内容则不处理
        if(text.replace(Regex("\\s"), "").replace(" ", "").isEmpty()) return

        // Only the copy, translate and search codes act; any other type, including paste, does
        // nothing here.
        when(type) {
            longtext_copy-> {
                App.withActivity { val act = this
                    CommonUtils.copyToClipboard(act, text)
                }
            }
            longtext_yi-> {
                // The text is put on the dialog before it is shown, so the dialog opens with it.
                val dialog = FanyiDialog()
                dialog.lastText = text
                App.withActivity { dialog.show(supportFragmentManager, "fanyi") }
            }
            longtext_search-> {
                // Text that looks like a URL is resolved against an empty base and opened in the
                // app; any other text goes to the default search.
                if(UrlUtils.isUrl(text)) {
                    UrlRouter.openInApp(UrlUtils.resolveUrl(text, ""))
                } else {
                    UrlRouter.openDefaultSearch(text)
                }
            }
        }
    }

//--------------------------------------- 扩展脚本相关 ------------------------------------------

    fun getScriptList(pageSign:String,url:String) : List<WebScriptPutState>? {
        // An empty sign returns null and caches nothing. Otherwise the first call for a sign
        // computes the list for url and stores it, and later calls return that stored list even
        // for a different url until removeScriptState clears it.
        if(pageSign== "") return null
        val old = nScripeList[pageSign]
        if(old== null) {
            val scripts = getScriptList(url)
            nScripeList[pageSign] = scripts
            return scripts
        }
        return old
    }

    /**
     * Returns true as soon as any rule fits url, so rules act as alternatives. An empty list
     * matches everything, while a list that holds only blank rules matches nothing. Rules are
     * tried in this order: a /regex/ rule, then a wildcard starting with "*", then a wildcard
     * starting with "http", then a bare domain, then a regex.
     */
    fun eqScriptMatch(match:List<String>,url: String):Boolean {
        if(match.isEmpty()) return true
        for(item in match) {
            if(isBlankString(item)) continue
            val rule = item.trim()
            var eq = false
            // A rule that both starts and ends with "/" is used as a regex without those slashes.
            if (rule.substring(0, 1) == "/" && rule.substring(rule.length - 1) == "/") {
                eq = matchesRegex(url, rule.substring(1, rule.length - 1))
            } else if (rule.substring(0, 1) == "*") {
                // Both wildcard branches pass the untrimmed item rather than rule to
                // WildcardMatcher.
                eq = WildcardMatcher.match(url, item, false)
            } else if(rule.startsWith("http")) {
                eq = WildcardMatcher.match(url, item, false)
            } else if(Regex("^[a-zA-Z0-9-]+\\.[a-zA-Z]+\$").matches(rule)) {
                eq = rule == UrlUtils.getRootDomain(url)
            } else {
                // In the fallback the rule is used as a regex with one leading slash removed. For
                // example, "/video/.*" becomes "video/.*".
                eq = matchesRegex(url,
                    if(rule.substring(0,1)== "/") rule.substring(1)
                    else rule)
            }
            if(eq) return eq
        }
        return false
    }

    /**
     * Removes the cached script list stored under this key, the same page sign used by
     * getScriptList. A null key does nothing.
     */
    fun removeScriptState(md5:String?) {
        if(md5!= null) {
            nScripeList.remove(md5)
        }
    }

    /**
     * Injects each entry whose runat fits the given stage. For start, runat must contain the start
     * keyword or equal "document-start". For body, runat may be blank, so that is the default
     * stage, or it may contain the body keyword or equal "document-body". For complete, runat must
     * contain the done keyword or equal "document-end" in any case. Stage ing and any other stage
     * inject nothing. Entry state is not checked here, so calling twice for the same stage injects
     * twice.
     */
    fun putScript(web: WebKt, state: PageState, runlist:List<WebScriptPutState>) {
        for(item in runlist) {
            when(state) {
                PageState.start -> {
                    if(
                        item.runat.contains("开始",true)||
                        item.runat=="document-start") {
                        // The completion callback sets state 3 on the worker thread that did the
                        // injection.
                        item.script?.let { putScript(web, it) { item.state = 3 } }
                    }
                }
                PageState.body -> {
                    if(item.runat.trim()== ""||
                        item.runat.contains("到内容",true)||
                        item.runat=="document-body") {
                        item.script?.let { putScript(web, it) { item.state = 3 } }
                    }
                }
                PageState.complete -> {
                    if(item.runat.contains("完毕",true)||
                        item.runat.equals("document-end",true)) {
                        item.script?.let { putScript(web, it) { item.state = 3 } }
                    }
                }
                else -> {}
            }
        }
    }

//----------------------- dom 加载状态 -----------------------------
    fun getLoadState(string: String, state: PageState): PageState {
        // Maps document.readyState to a stage: "loading", "interactive" and "loaded" give start,
        // "complete" gives complete, and anything else gives ing. The current stage is then kept
        // or replaced by the rules below.
        val new = when(string) {
            "loaded" ->PageState.start
            "complete"->PageState.complete
            "loading"->PageState.start
            "interactive"->PageState.start
            else->PageState.ing
        }
        // Traced cases: (ing, "complete") stays ing; (start, "xyz") stays start; (start,
        // "complete") becomes complete; (complete, "loading") goes back to start.
        return if(state == new||
            (state== PageState.ing&&new== PageState.complete)
        ) {
            state
        } else if(state== PageState.start&& new== PageState.ing) {
            PageState.start
        } else {
            new
        }
    }

    /**
     * 取谷歌翻译相关资源的本地缓存地址
     */
    fun getLocalResCache(url: String, isNoPicMode: Boolean): String? {
        // The host is what follows "://", cut at the first "/" and then at the first ":". An empty
        // url gives an empty host, which returns null.
        var host: String
        if (isNullOrEmpty(url)) {
            host = ""
        } else {
            host = if (url.contains("://")) substringAfter(url, "://") ?: url else url
            if (host.contains("/")) {
                val before = substringBefore(host, "/")
                if (before != null) host = before
            }
            if (host.contains(":")) {
                val before = substringBefore(host, ":")
                if (before != null) host = before
            }
        }
        // A cheap substring test runs first, and then the host must equal one of the listed names
        // exactly.
        if (host.contains("google") || host.contains("gstatic.com")) {
            val hosts = arrayOf("translate.google.com", "translate.googleapis.com", "www.google.com", "www.gstatic.com",
                "translate-pa.googleapis.com")
            for (item in hosts) {
                if (item == host) {
                    var path = url
                    if (path.contains("?")) {
                        path = substringBefore(path, "?") ?: ""
                    }
                    return "as:" + ("google/" + item + substringAfter(path, item))
                }
            }
        }
        return null
    }

    /**
     * 翻译
     * @param web WebKt
     */
    fun fanyi(web: WebKt) {
        // The flag is set and the warm-up runs before the asset is read. If the asset is missing,
        // the method returns with both done but injects no script and shows no toast.
        web.config.enableFanyi = true
        BingFanyi.warmup()
        val code = FileUtils2.readAsset(App.getContext(),"bing/a.js")?: return
        web.evaluateJavascript(code)
        App.toast(App.getString2(R.string.稍等片刻))
    }

    /**
     * 显示JS DEBUG 工具视图
     * @param ctx Context
     * @param page WebPage
     */
    fun showDebugView(ctx: Context, page: WebPage) {
        // Only one debug panel can exist at a time. The element-hide panel is closed first because
        // both panels set web.elementToolsListener and anchor the container above themselves.
        if(page.mDebugView!= null) return
        //如果广告屏蔽视图打开，则关闭
        if(page.viewAdblock!= null) {
            closeElementHideView(page)
        }
        val mweb = page.mWeb
        if(mweb== null) return
        page.mDebugView = WebDebugView(ctx, WebUtilsDebugListener(mweb, page))
        // The container's ABOVE rule refers to this id, so the id must be set before that rule is
        // added.
        page.mDebugView?.id = R.id.elemView
        page.mDebugView?.initLayout()
        mweb.elementToolsListener = WebUtilsDebugToolsListener(page)
        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(300))
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        // The panel is 300dp tall and pinned to the bottom of the page root. The rule below makes
        // the swipe or frame container end above it.
        page.mRoot.addView(page.mDebugView,layoutParams)
        (page.mSwipe?: page.mFrame?: return).let {
            val lay = (it.layoutParams as RelativeLayout.LayoutParams)
            lay.addRule(RelativeLayout.ABOVE,R.id.elemView)
        }
    }

    /**
     * Mirrors showDebugView with a 215dp element-hide panel: it closes the debug panel first, and
     * only one such panel can exist at a time.
     */
    fun showAdblockView(ctx: Context, page: WebPage) {
        if(page.viewAdblock!= null) return
        if(page.mDebugView!= null) {
            closeElementDebugTools(page)
        }
        val mWeb = page.mWeb ?: return
        page.viewAdblock = ElementHideView(ctx, WebUtilsAdblockListener(page, mWeb))
        page.viewAdblock?.id = R.id.elementHideView
        mWeb.elementToolsListener = WebUtilsAdblockToolsListener(page)
        val lp= RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(215))
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
        page.mRoot.addView(page.viewAdblock, lp)
        ((page.mSwipe?: page.mFrame?: return).layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ABOVE,R.id.elementHideView)
    }

    /**
     * Reverses showAdblockView. It removes the panel, detaches the tool listener, clears the
     * field, tells the web view to leave element-hide mode and shows the web view again if it was
     * GONE. The ABOVE rule is then swapped for BELOW the status bar.
     */
    fun closeElementHideView(page:WebPage) {
        if(page.viewAdblock!= null) {
            page.mRoot.removeView(page.viewAdblock)
            page.mWeb?.elementToolsListener = null
            page.viewAdblock = null
            page.mWeb?.closeElementHide()
            if((page.mWeb as View).visibility == View.GONE) (page.mWeb as View).visibility = View.VISIBLE

            (page.mSwipe?: page.mFrame?: return).let {
                val lay = (it.layoutParams as RelativeLayout.LayoutParams)
                lay.removeRule(RelativeLayout.ABOVE)
                lay.addRule(RelativeLayout.BELOW, R.id.statebar)
            }
        }
    }

    /**
     * Reverses showDebugView in the same order as closeElementHideView, using the debug panel and
     * closeElementDebug.
     */
    fun closeElementDebugTools(page:WebPage) {
        if(page.mDebugView!= null) {
            page.mRoot.removeView(page.mDebugView)
            page.mWeb?.elementToolsListener = null
            page.mDebugView = null
            page.mWeb?.closeElementDebug()
            if((page.mWeb as View).visibility == View.GONE) (page.mWeb as View).visibility = View.VISIBLE

            (page.mSwipe?: page.mFrame?: return).let {
                val lay = (it.layoutParams as RelativeLayout.LayoutParams)
                lay.removeRule(RelativeLayout.ABOVE)
                lay.addRule(RelativeLayout.BELOW,R.id.statebar)
            }
        }
    }

    /**
     * Opens url with ACTION_VIEW, limited to packageName when one is given. Any exception while
     * building or starting the intent shows tips, if given, and returns false.
     */
    fun sengBrowser(ctx: Context, packageName:String?, url:String?, tips:String?):Boolean {
        try {
            val toMx = Intent(Intent.ACTION_VIEW)
            if(packageName!= null) toMx.setPackage(packageName)
            toMx.data = Uri.parse(url)
            ctx.startActivity(toMx)
            return true
        } catch (e:Exception) {
            if(tips!= null) App.toast(tips)
            return false
        }
    }

    /**
     * The rule's e field is a CSS selector. It is escaped for double quotes and put in place of
     * the placeholder, and every matching element gets an inline display:none!important. An empty
     * selector injects nothing.
     */
    fun sengHideElementRule(web: WebKt, rule: AdReg) {
        App.withActivity {
            if(isNullOrEmpty(rule.e)) return@withActivity Unit
            web.evaluateJavascript("var ls = document.querySelectorAll(\"rulexxx\");\n            if(ls.length > 0){\n                for (var i = 0;i<ls.length;i++){\n                    ls[i].setAttribute('style', 'display:none!important');\n                }\n            }"
                .replace("rulexxx", escapeDelimiter(rule.e, "\"")))
        }
    }

    fun sengVideoPlayer(ctx: Context, packageName:String?, url:String, tips:String?):Boolean {
        try {
            val toMx = Intent(Intent.ACTION_VIEW)
            if(packageName!= null) toMx.setPackage(packageName)
            toMx.setDataAndType(Uri.parse(url),"video/*")
            ctx.startActivity(toMx)
            return true
        } catch (e:Exception) {
            if(tips!= null) App.toast(tips)
            return false
        }
    }

    /**
     * Opens the in-page find bar under the status bar and moves the web container below it. Only
     * one bar exists at a time, and nothing is shown when the page has no web view.
     */
    @SuppressLint("SetTextI18n")
    fun showTextSeraech(ctx: Context, page: WebPage) {
        if(page.mTextSearceView!= null) return
        val web = page.mWeb ?: return
        val view = View.inflate(ctx, R.layout.page_web_text_search,null)
        val input = view.findViewById<TextView>(R.id.searchtextInputTd)
        // Text typed in the field is handed to WebUtilsTextSearchWatcher together with the web
        // view.
        input.addTextChangedListener(WebUtilsTextSearchWatcher(web))
        val msg = view.findViewById<View>(R.id.searchtextTtmsg) as TextView
        msg.text = "0/0"
        page.mTextSearceView = view

        // One listener serves all three buttons and dispatches on the view id in onTextViewClick.
        val c = View.OnClickListener { onTextViewClick(web, ctx, input, page, it) }
        view.findViewById<View>(R.id.searchtextDown).setOnClickListener(c)
        view.findViewById<View>(R.id.searchtextUp).setOnClickListener(c)
        view.findViewById<View>(R.id.searchtextExit).setOnClickListener(c)

        (web as? MWebKt)?.apply {
            // The match counter updates only when the web view is an MWebKt. active is shown plus
            // one when there are matches, so active 0 of 5 displays "1/5" and no matches displays
            // "0/0".
            setFindListener { active, matches, isDoneCounting ->
                msg.text = ((if(matches> 0) active+1 else active).toString()
                        +"/"+matches)
            }
        }
        web.findAllAsync("")
        // The container's BELOW rule refers to this id, so the bar needs it before the rule is
        // added.
        view.id = R.id.frameSearchInput
        val lp= RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.addRule(RelativeLayout.BELOW, R.id.statebar)
        page.mRoot.addView(view, lp)
        ((page.mSwipe?: page.mFrame?: return).layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW,R.id.frameSearchInput)
        CommonUtils.toggleKeyboard(ctx,input, true)
    }

    /**
     * A button of the text search bar: down and up step through the matches, exit clears them and
     * closes the bar. input is the bar's query field.
     */
    fun onTextViewClick(web: WebKt, ctx: Context, input: TextView, page: WebPage, it: View) {
            // Exit clears the query and toggles the keyboard before closeTextSearch removes the
            // bar and restores the layout rule.
            when(it.id) {
                R.id.searchtextDown -> web.findNext(true)
                R.id.searchtextExit -> {
                    web.findAllAsync("")
                    CommonUtils.toggleKeyboard(ctx, input, true)
                    closeTextSearch(ctx, page)
                }
                R.id.searchtextUp -> web.findNext(false)
            }
    }

    /**
     * A RelativeLayout keeps one anchor per rule verb, so adding BELOW the status bar replaces the
     * earlier BELOW the find bar. A call with no bar open does nothing.
     */
    fun closeTextSearch(ctx: Context?, page: WebPage) {
        if(page.mTextSearceView!= null) {
            page.mRoot.removeView(page.mTextSearceView)
            page.mTextSearceView = null
            ((page.mSwipe?: page.mFrame?: return).layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW,R.id.statebar)
        }
    }

    /**
     * Asks for a title, prefilled with the page title, and saves the page as an MHT archive at
     * filesDir/webpage/<trimmed title>.mht. With the add-home box checked, it also adds a home
     * item pointing to that file. The item's label is "t:" plus the untrimmed title's first
     * character plus a random color. An empty title saves nothing.
     */
    fun saveWebPage(web:WebKt) {
        val dialog = InputDialogBuilder(
            App.getString2(R.string.保存网页),
            StringUtils.getString(R.string.标题),
            web.getTitle(),
            1,
            null,
            App.getString2(R.string.保存),
            App.getString2(R.string.取消),
            App.getString2(R.string.添加到首页)
        ) { first: Any?, _: Any?, _: Any?, _: Any?, checked: Any? ->
            // The title field comes first and the "add to home" box last.
            val name = first as String
            val addHome = checked as Boolean
            if (name.length > 0) {
                App.withActivity { }
                val dir = AppData.filesDir + "webpage/"
                FileUtils.createOrExistsDir(dir)
                (web as WebView).saveWebArchive(dir + name.trim() + ".mht")
                App.toastRes(R.string.已存储页面)
                App.withActivity { }
                if (addHome) {
                    ExtendUtils.saveHomeItem(name, "file:///" + dir + name.trim() + ".mht",
                        "t:" + name.substring(0, 1) + CommonUtils.randomColor())
                }
            }
        }
        // The dialog is shown through ActivityInvoker on the UI thread.
        ThreadUtils.runOnUiThread(ActivityInvoker(dialog, 1))

    }

    /**
     * 调用IDM下载器
     */
    fun openIDMDonloader() {
        // Starts the external download manager by an explicit package and class name. If an
        // exception is caught, a message with NAME replaced is shown and the in-app "dia:download"
        // route is opened instead.
        try {
            val intent = Intent()
            intent.setClassName("idm.internet.download.manager.plus","idm.internet.download.manager.MainActivity")
            App.withActivity { this.startActivity(intent) }
        } catch (e:Exception) {
            DialogUtils2.showMessage(App.getString2(R.string.openDownloadManagerError).replace("NAME","IDM"))
            UrlRouter.openInApp("dia:download")
        }
    }

    /**
     * 调用ADM下载器
     */
    fun openADMDonloader() {
        // Same flow as openIDMDonloader, for the other external manager's package and class.
        try {
            val intent = Intent()
            intent.setClassName("com.dv.adm","com.dv.get.Main")
            App.withActivity { this.startActivity(intent) }
        } catch (e:Exception) {
            DialogUtils2.showMessage(App.getString2(R.string.openDownloadManagerError)
                .replace("NAME", "ADM"))
            UrlRouter.openInApp("dia:download")
        }
    }


    fun isWhileLink(webhost:String):Boolean {
        nWhileLink.forEach {
            if(it!= null&& webhost == it) {
                return true
            }
        }
        return false
    }

    /**
     * Tries two player packages in order and returns true on the first that starts. The toast is
     * shown only after both have failed.
     */
    fun mxplayer(ctx:Context, url:String): Boolean {
        if(sengVideoPlayer(ctx,"com.mxtech.videoplayer.pro", url,null)) return true
        if(sengVideoPlayer(ctx,"com.mxtech.videoplayer.ad", url,null)) return true
        App.toastRes(R.string.无法调用MX播放器)
        return false
    }

    /**
     * Replaces the selection menu with paste, search and translate. Paste is added only when
     * hiteType is 9 and the clipboard is not empty. A null actionMode is returned unchanged.
     */
    fun resolveActionMode(
        web:WebKt,
        actionMode: ActionMode?,
        hiteType: Int
    ): ActionMode? {
        val list:ArrayList<String> = java.util.ArrayList()
        if(hiteType== 9) {
            val clipboard = CommonUtils.getClipboardText()?:""
            if(!isNullOrEmpty(clipboard)) {
                list.add(App.getString2(R.string.粘贴))
            }
        }
        list.add(App.getString2(R.string.搜索))
        list.add(App.getString2(R.string.翻译))

        if(actionMode!= null) {
            actionMode.menu.clear()
            list.forEach {
                actionMode.menu.add(it)
            }
            // Items are added with a title only, so each click handler tells them apart by
            // comparing the title with the string resources.
            for (idx in 0 until actionMode.menu.size()) {
                actionMode.menu.getItem(idx).setOnMenuItemClickListener(
                    MenuItem.OnMenuItemClickListener { item ->
                        val title = item.title as String
                        if (title == App.getString2(R.string.复制)) {
                            getSelectedData(web, longtext_copy)
                        } else if (title == App.getString2(R.string.粘贴)) {
                            // Paste inserts the clipboard content at the caret with execCommand
                            // and then reports it with type 4.
                            web.evaluateJavascript("document.execCommand('insertHTML',false,window.webmx.getCopyContent());window.webmx.longTextCallBack(4,window.webmx.getCopyContent());")
                        } else if (title == App.getString2(R.string.翻译)) {
                            getSelectedData(web, longtext_yi)
                        } else if (title == App.getString2(R.string.搜索)) {
                            getSelectedData(web, longtext_search)
                        }
                        true
                    }
                )
            }
        }
        return actionMode
    }

    /**
     * Sends the URL as plain text to the system download UI package. If an exception is caught, a
     * URL of at least 5 characters is opened with ACTION_VIEW instead. The result is true on both
     * paths.
     */
    @SuppressLint("QueryPermissionsNeeded")
    /**
     * 调用系统下载器
     * @param downUrl String?
     */
    fun download_system(downUrl: String?) : Boolean {
        try {
            val i= Intent(Intent.ACTION_SEND)
            i.setPackage("com.android.providers.downloads.ui")
            i.type= "text/plain"
            i.putExtra(Intent.EXTRA_TEXT, downUrl)
            App.withActivity { this.startActivity(i) }
        } catch (e:Exception) {
            App.withActivity { val act = this
                if (downUrl != null) {
                    try {
                        if (downUrl.length >= 5) {
                            val intent = Intent()
                            intent.action = Intent.ACTION_VIEW
                            intent.data = Uri.parse(downUrl)
                            act.startActivity(intent)
                        }
                    } catch (e1: Exception) {
                        e1.printStackTrace()
                    }
                }
            }
        }

        return true
    }

    /**
     * Shares the URL as plain text with the external manager's package, adding each header as a
     * string extra named by its key. A caught exception shows a toast.
     */
    fun download_adm(downUrl:String?, headers: EON?) {
        try {
            val intent = Intent(Intent.ACTION_SEND)
            intent.setPackage("com.dv.adm")
            intent.type= "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT,downUrl)
            headers?.forEach {
                intent.putExtra(it.key,it.value.toString())
            }
            App.withActivity { this.startActivity(intent) }
        } catch(e:Exception) {
            App.toastRes(R.string.无法调用ADM)
            e.printStackTrace()
        }
    }

    /**
     * Same as download_adm for the other manager's package, but it returns false when the launch
     * throws and true otherwise.
     */
    @SuppressLint("QueryPermissionsNeeded")
    fun download_idm(downUrl:String?,headers: EON?):Boolean {
        try {
            val i = Intent(Intent.ACTION_SEND)
            i.setPackage("idm.internet.download.manager.plus")
            i.type= "text/plain"
            i.putExtra(Intent.EXTRA_TEXT,downUrl)
            headers?.forEach {
                i.putExtra(it.key,it.value.toString())
            }
            App.withActivity { this.startActivity(i) }
        } catch (e: Exception) {
            App.toastRes(R.string.无法调用IDM)
            return false
        }
        return true
    }

    /**
     * 使用mtools 下载引擎下载
     * @param saveName String    下载名称
     * @param saveDir String     下载路径
     * @param downloadUrl String 下载地址
     * @param headers EON?       headers
     */
    fun download_mtools(saveName: String, saveDir: String, downloadUrl: String, headers: EON?) {
        // The file name is cut to its last path segment first. A list-valued header writes each
        // element to the same key, so the last one wins: ["a","b"] stores "b".
        val info = DownloadInfo()
        info.fileName = lastPathSegmentOf(saveName)
        info.saveDir = saveDir
        info.url = downloadUrl

        if (headers!=null) {
            val header =HashMap<String,String>()
            headers.entries.forEach {
                if(it.value is List<*>) {
                    (it.value as List<*>).forEach {i->
                        header[it.key] = i.toString()
                    }
                } else {
                    val value = it.value.toString()
                    header[it.key] = value
                }
            }
            info.headers = header
        }
        val downloader: MDownloader = MDownloaderFactory.create()
        val currentName = info.fileName
        // If there is still no name, it comes from the URL's last path segment with any query
        // removed. For example, ".../f.zip?x=1" gives "f.zip", and a blank result gives
        // "download_" plus the current millis.
        if (currentName == null || currentName.isEmpty()) {
            var fileName = info.url.substringBefore("?")
            val index = fileName.lastIndexOf("/")
            if(index != -1) {
                fileName = fileName.substring(index+1,fileName.length)
            }
            info.fileName = if(fileName.isBlank()) "download_" + System.currentTimeMillis() else fileName
        }
        if(info.saveDir.isEmpty()) {
            info.saveDir = AppData.appDownloadDir
        }
        val task = DownloadTaskFactory.createTask(DownloadTaskFactory.detectType(info.url, info.fileName), info.url, info.saveDir, info.fileName, info.fileName, null,
            info.headers ?: emptyMap(), emptyMap(), true)
        // The task id is recorded under the file's save path before the task starts.
        downloader.taskPaths[info.getSavePath()] = task.taskId
        downloader.manager.startTask(task)
    }

    /**
     * Entry point for downloads. The URL must be a URL or a data:image address. A User-Agent
     * header is added only when no headers were passed. data:image always goes to the built-in
     * flow; otherwise downloaderType 0 uses the built-in flow, 1 and 2 use external apps, and any
     * other value does nothing.
     */
    fun download(
        name: String?,
        downUrl: String,
        userAgent: String? = null,
        contentDisposition: String? = null,
        mimetype: String? = null,
        contentLength: Long = 0,
        headersAA: EON? = null
    ) {
        if (!UrlUtils.isUrl(downUrl) && !downUrl.trim().startsWith("data:image",true)) {
            DialogUtils2.showMessage(App.getFormattedString(R.string.无法打开地址, downUrl))
            return
        }
        val headers = headersAA?: EON()
        if(headers.isEmpty()) {
            headers["User-Agent"] = NetRequestUtils.resolveUserAgent(userAgent)
        }

        if(downUrl.startsWith("data:image")) {
            App.withActivity { val act = this
                download_default(act, name, downUrl, userAgent,contentDisposition,mimetype,contentLength,headers)
            }
            return
        }
        when(AppSettings.downloaderType) {
            0-> {
                App.withActivity { val act = this
                    download_default(act, name, downUrl, userAgent,contentDisposition,mimetype,contentLength,headers)
                }
            }
            1-> {
                download_idm(downUrl, headers)
            }
            2-> {
                download_adm(downUrl,headers)
            }
        }
    }


    /**
     * Shows the bottom sheet for a download whose headers arrive as text. On start, the text is
     * read as a JSON object, or as EON if that throws, and if both fail the headers stay empty.
     * Renaming changes the captured fileName, so start uses the new name.
     */
    fun download_def(ctx: Context, name: String, downUrl: String, headerStr: String) {

        var fileName = name
        App.withActivity { val act = this
            val pop = PopupManager(act)
            val view = View.inflate(ctx, R.layout.fv_dia_xiazai,null)

            val onClick = View.OnClickListener {
                when (it.id) {
                    R.id.downCancel ->{
                        pop.dismissPopup()
                    }
                    R.id.downCopyUrl ->{
                        // ctx must be an Activity here, or the cast throws.
                        CommonUtils.copyToClipboard(ctx as Activity,downUrl)
                        pop.dialog?.dismiss()
                    }
                    R.id.downName ->{
                        //重命名
                        DialogUtils2.showSingleLineInput(App.getString2(R.string.命名),App.getString2(R.string.标题),fileName){ newName ->
                            fileName = newName as String
                            view.findViewById<TextView>(R.id.downName).text = fileName
                        }
                    }
                    R.id.downStart ->{
                        //开始下载
                        pop.dialog?.dismiss()
                        val name1 = fileName
                        val header0 = EON()
                        if (headerStr.isNotEmpty()) {
                            try {
                                val jsonObject = JSONObject(headerStr)
                                val keys: Iterator<String> = jsonObject.keys()
                                while (keys.hasNext()) {
                                    val key = keys.next()
                                    header0[key] = jsonObject.getString(key)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                try {
                                    val header = EON(headerStr)
                                    header.forEach {
                                        header0[it.key] = it.value.toString()
                                    }
                                } catch (e1: Exception) {
                                    e1.printStackTrace()
                                }
                            }
                        }
                        download_mtools(name1.trim(),
                            AppData.appDownloadDir,
                            downUrl,
                            header0)
                        App.toast(App.getString2(R.string.开始下载了))
                    }
                }
            }

            view.findViewById<View>(R.id.downCopyUrl).setOnClickListener(onClick)
            view.findViewById<View>(R.id.downStart).setOnClickListener(onClick)
            view.findViewById<View>(R.id.downCancel).setOnClickListener(onClick)
            view.findViewById<View>(R.id.downName).setOnClickListener(onClick)
            // Names longer than 80 characters are shown as the first 30 characters, "..." and the
            // last 30. A 100-character name therefore shows 63 characters.
            view.findViewById<TextView>(R.id.downName).text = if(fileName.length> 80) fileName.substring(0,30)+ "..."+ fileName.substring(fileName.length-30) else fileName
            view.findViewById<TextView>(R.id.downSize).text = App.getString2(R.string.未知)
            view.findViewById<TextView>(R.id.downUrl).text = downUrl
            pop.showBottomSheet(view)
        }


    }

    /**
     * Works out the file name and then shows the same bottom sheet as download_def. Without a
     * name, it tries Content-Disposition, then URLUtil.guessFileName, then the disposition regex
     * if the guess ends in bin, then the URL's last path segment, and finally URL-decodes the
     * result. Start writes data:image content itself and sends any other URL to download_mtools.
     */
    fun download_default(
        ctx: Context,
        name: String?,
        downUrl: String,
        userAgent: String? = null,
        contentDisposition: String? = null,
        mimetype: String? = null,
        contentLength: Long = 0,
        headers: EON?
    ) {
        if (!UrlUtils.isUrl(downUrl) && !downUrl.startsWith("data:image")) {
            DialogUtils2.showMessage(App.getFormattedString(R.string.无法下载文件, downUrl))
            return
        }
        var fileName = ""
        if (name == null) {
            if (contentDisposition != null) {
                fileName = parseContentDisposition(contentDisposition) ?: ""
            }
            if (fileName.isEmpty()) {
                fileName = URLUtil.guessFileName(downUrl, contentDisposition ?: "", mimetype ?: "") ?: ""
            }
            try {
                if (UrlUtils.getExtension(fileName) == "bin") {
                    fileName = ""
                    if (contentDisposition != null) {
                        // The name is taken from index 2 only when four entries come back, which
                        // is the whole match plus three groups.
                        val result = firstRegexGroups(contentDisposition, "name=(\"|'|)(.+\\.[a-zA-Z0-9]+)(\"|'|\\s|\$)") ?: ArrayList()
                        if (result.size == 4) {
                            fileName = result[2]
                        }
                    }
                }
                if (fileName == "") {
                    fileName = UrlUtils.getLastPathSegment(downUrl) ?: ""
                }
                // A name that fails to decode, for example one with a malformed "%" sequence, is
                // kept as it was because the exception is caught.
                fileName = URLDecoder.decode(fileName, "utf-8")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            val extension = UrlUtils.getExtension(name)
            // A given name is kept if it has an extension or the URL has none. Otherwise the URL's
            // extension is appended, so "report" for a URL ending ".pdf" becomes "report.pdf" when
            // getExtension returns "pdf".
            if (extension != null && extension.isNotEmpty() || UrlUtils.getExtension(downUrl).isNullOrEmpty()) {
                fileName = name
            } else {
                fileName = name + "." + UrlUtils.getExtension(downUrl)
            }
        }
        if(fileName.isEmpty()&& downUrl.startsWith("data:image")) {
            // An unnamed data:image gets a random md5 name, and its extension is the text between
            // "/" and ";". For "data:image/png;base64,..." that gives ".png".
            fileName = CommonUtils.md5("  " + System.nanoTime()) + "." + substringBetween(downUrl,"/",";")
        } else {
            val extension = UrlUtils.getExtension(fileName) ?: ""
            // The match ignores case, so "M3U8" is also replaced.
            if("^(?i)m3u8\$".toRegex().matches(extension)) {
                // Only the last extension is replaced. For example, "a.b.m3u8" becomes
                // "a.b.mp4".
                fileName = fileName.substringBeforeLast(".") + ".mp4"
            }
        }
        // The result of 补全火狐扩展文件名 is cut to its last path segment, so a name such as "../x/a.txt"
        // becomes "a.txt".
        fileName = lastPathSegmentOf(补全火狐扩展文件名(fileName, downUrl, mimetype, contentDisposition))

        App.withActivity { val act = this
            val pop = PopupManager(act)
            val view = View.inflate(ctx, R.layout.fv_dia_xiazai, null)

            // fileName is read when the button is pressed, so a rename counts. A data:image is
            // Base64-decoded after "64,", written to a cache file and published, and the cache
            // file is then deleted. A download record is saved only when publishing returns a
            // path.
            val startDownload: () -> Unit = {
                pop.dialog?.dismiss()
                val saveName = fileName
                if (downUrl.startsWith("data:image")) {
                    // data:image 地址：解码 Base64 后直接保存
                    val file = File(App.getContext().cacheDir, saveName.trim())
                    // Invalid Base64 yields null, which leads to the failure toast.
                    val bytes = try { substringAfter(downUrl, "64,")?.let { Base64.decode(it, Base64.NO_WRAP) } } catch (e: IllegalArgumentException) { null }
                    val path = if (bytes != null && FileIOUtils.writeFileFromIS(file, ByteArrayInputStream(bytes), null))
                        DownloadFiles.publishFile(file, saveName.trim()) else null
                    file.delete()
                    if (path != null) {
                        val sql = DownloadSql()
                        sql.downloadUrl = downUrl
                        sql.name = fileName
                        sql.dir = AppData.appDownloadDir
                        sql.state = 8
                        sql.save()
                        App.toastRes(R.string.下载完成)
                    } else {
                        App.toastRes(R.string.下载失败)
                    }
                } else {
                    download_mtools(saveName.trim(), AppData.appDownloadDir, downUrl, headers)
                }
            }

            val onClick = View.OnClickListener {
                when (it.id) {
                    R.id.downCancel -> {
                        pop.dismissPopup()
                    }
                    R.id.downCopyUrl -> {
                        CommonUtils.copyToClipboard(ctx as Activity, downUrl)
                        pop.dialog?.dismiss()
                    }
                    R.id.downName -> {
                        //重命名
                        DialogUtils2.showSingleLineInput(App.getString2(R.string.命名), App.getString2(R.string.标题), fileName) { newName ->
                            fileName = newName as String
                            view.findViewById<TextView>(R.id.downName).text = fileName
                        }
                    }
                    R.id.downStart -> {
                        //开始下载
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            startDownload()
                        } else {
                            PermissionRequest2({ startDownload() }, "android.permission.WRITE_EXTERNAL_STORAGE")
                        }
                    }
                }
            }

            view.findViewById<View>(R.id.downCopyUrl).setOnClickListener(onClick)
            view.findViewById<View>(R.id.downStart).setOnClickListener(onClick)
            view.findViewById<View>(R.id.downCancel).setOnClickListener(onClick)
            view.findViewById<View>(R.id.downName).setOnClickListener(onClick)
            view.findViewById<TextView>(R.id.downName).text = if(fileName.length> 80) fileName.substring(0,30)+ "..."+ fileName.substring(fileName.length-30) else fileName
            view.findViewById<TextView>(R.id.downSize).text = FileUtils2.formatSize(contentLength)
            view.findViewById<TextView>(R.id.downUrl).text = downUrl
            pop.showBottomSheet(view)
        }
    }

    /**
     * Takes the text after the last "/" or "\\" and maps "." and ".." to empty. For example,
     * "a/b\\c.txt" gives "c.txt" and "dir/" gives "".
     */
    private fun lastPathSegmentOf(name: String): String {
        val base = name.substringAfterLast('/').substringAfterLast('\\')
        return if (base == "." || base == "..") "" else base
    }

    /**
     * Each entry must match the whole string with case ignored, so "HTML" is accepted and "html5"
     * is not.
     */
    fun isHtmlFile(fileExt: String):Boolean {
        val list = arrayOf("html","htm","jsp","php","asp","python","xjs")
        list.forEach {
            if("^(?i)$it\$".toRegex().matches(fileExt)) {
                return true
            }
        }
        return false
    }


    fun parseContentDisposition(contentDisposition: String): String? {
        try {
            // The pattern needs an "attachment;" prefix, so inline dispositions return null. Group
            // 1 is "*" for the extended form, and group 3 is the raw name without a quote that
            // group 2 has consumed.
            val m = Pattern.compile("attachment;\\s*filename(\\*)*\\s*=([\"'])?\\s*(\"?[^\";]*)\\s*(;|\$|\")",Pattern.CASE_INSENSITIVE).matcher(contentDisposition)
            if (m.find() && m.groupCount()==4) {
                var charset= m.group(1)?: ""
                var fileName = m.group(3)?: ""
                // Plain form: "attachment; filename=\"a%20b.txt\"" gives group 3 "a%20b.txt",
                // which is decoded as UTF-8 to "a b.txt".
                if(charset.isEmpty()) {
                    if(isNullOrEmpty(fileName)) return fileName
                    try {
                        fileName = URLDecoder.decode(fileName, "utf8")
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    } catch (e: IllegalArgumentException) {
                        e.printStackTrace()
                    }
                    return fileName
                } else if(charset == "*") {
                    charset= substringBefore(fileName, "''")?: substringBefore(fileName, "\"\"")?: return null
                    fileName= substringAfter(fileName, "''")?: substringAfter(fileName, "\"\"")?: return null
                    if(isNullOrEmpty(fileName)) return fileName
                    try {
                        fileName = URLDecoder.decode(fileName,charset)
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    } catch (e: IllegalArgumentException) {
                        e.printStackTrace()
                    }
                    return fileName
                }
            }
        } catch (ex: IllegalStateException) {
        }
        return null
    }


    /**
     * 打开第三方应用链接
     * @param url String?   当前页面地址
     * @param href String?  要打开的地址
     */
    fun openThirdUrl(url:String?, href:String?, res: (Boolean) -> Unit) {
        // Decides what happens with an external link from the current page. Both strings must be
        // non-empty. Hosts in the first fixed list open href directly, hosts in the second list
        // are ignored, banLink stops further handling and whitelisted hosts open directly. Only
        // when none of these applies does res(true) run, and res is never called with false.
        if(isNullOrEmpty(href)|| isNullOrEmpty(url)) {
            return
        }
        val urlHost = if(url!= null&& url.isNotEmpty()) {
            var host = substringAfter(url, "://")
            val before = substringBefore(host, "/")
            if(before!= null && before.isNotEmpty()
                && before.replace(Regex("\\s"), "").replace(" ", "").isNotEmpty()) {
                host = before
            }
            host
        } else {
            null
        }
        if(urlHost== null|| isNullOrEmpty(urlHost)) {
            return
        }
        val urls = arrayOf("app.example","uland.taobao.com")
        for(item in urls) {
            if(urlHost== item) {
                App.withActivity { val act = this
                    try {
                        // href is launched only when it is at least 5 characters long, and a
                        // launch failure is only logged.
                        if (href != null && href.length >= 5) {
                            val intent = Intent()
                            intent.action = Intent.ACTION_VIEW
                            intent.data = Uri.parse(href)
                            act.startActivity(intent)
                        }
                        App.runOnUi { }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                return
            }
        }
        val denys = arrayOf("m.baidu.com","m.jianshu.com")
        denys.forEach {
            if(urlHost== it){
                return
            }
        }
        if(banLink) return
        if(isWhileLink(urlHost)) {
            App.withActivity { val act = this
                if (href != null) {
                    try {
                        if (href.length >= 5) {
                            val intent = Intent()
                            intent.action = Intent.ACTION_VIEW
                            intent.data = Uri.parse(href)
                            act.startActivity(intent)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            return
        }
        // res runs on the UI thread inside an activity context, leaving the next step to the
        // caller.
        App.runOnUi {
            App.withActivity { res(true) }
        }
    }
}
