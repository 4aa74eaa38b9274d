/*
 * Builds one JavaScript snippet that defines window[item.sign] as a function whose parameters are
 * the GM_ API names the script declares. The function body holds the required code, then the
 * script file. The snippet then calls the function with matching members of window["mborwser_tm2"]
 * and evaluates it in the web view. The listener runs afterwards in every case.
 */
package cn.nr19.mbrowser.view.main.pageview.web

import cn.wellalix.page.web.WebKt
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.utils.ResourceCache
import cn.obsavan.page.web.script.WebScriptItem
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.i_2
import java.io.File

/**
 *
 * 加载用户脚本Action
 *
 **/

class ScriptPutAction(
    private val item: WebScriptItem,
    private val web: WebKt,
    private val listener: ()->Unit
) : ()->Unit {

    override fun invoke() {
        // 传给脚本函数的 GM 接口实现
        val yyArgs = StringBuilder()
        // 脚本函数，参数为 GM 接口名
        val yy = StringBuilder(" window[" + '"' + item.sign + '"' + "] = function(")
        for (t in item.yyApis) {
            if(yyArgs.contains(t)){
                continue
            }
            // Each known name adds the parameter to yy and its implementation to yyArgs at the
            // same position, so parameters and arguments line up. APIs scoped to one script
            // receive item.sign, and unknown names add nothing.
            when(t){
                "GM_xmlhttpRequest" -> {
                    yy.append("GM_xmlhttpRequest,")
                    yyArgs.append("window[\"mborwser_tm2\"].xmlhttpRequest(window[\"mborwser_tm2\"]),")
                }
                "GM_addElement" -> {
                    yy.append("GM_addElement,")
                    yyArgs.append("window[\"mborwser_tm2\"].addElement,")
                }
                "GM_listValues" -> {
                    yy.append("GM_listValues,")
                    yyArgs.append("window[\"mborwser_tm2\"].listValues(\"${item.sign}\"),")
                }
                "GM_addStyle" -> {
                    yy.append("GM_addStyle,")
                    yyArgs.append("window[\"mborwser_tm2\"].addStyle,")
                }
                "GM_getResourceText" -> {
                    yy.append("GM_getResourceText,")
                    yyArgs.append("window[\"mborwser_tm2\"].getResourceText(\"${item.sign}\"),")
                }
                "GM_openInTab" -> {
                    yy.append("GM_openInTab,")
                    yyArgs.append("window[\"mborwser_tm2\"].openInTab,")
                }
                "GM_info" -> {
                    yy.append("GM_info,")
                    yyArgs.append("window[\"mborwser_tm2\"].info(\"${item.sign}\"),")
                }
                "GM_setValue" -> {
                    yy.append("GM_setValue,")
                    yyArgs.append("window[\"mborwser_tm2\"].setValue(\"${item.sign}\"),")
                }
                "GM_getValue" -> {
                    yy.append("GM_getValue,")
                    yyArgs.append("window[\"mborwser_tm2\"].getValue(\"${item.sign}\"),")
                }
                "GM_deleteValue" -> {
                    yy.append("GM_deleteValue,")
                    yyArgs.append("window[\"mborwser_tm2\"].deleteValue(\"${item.sign}\"),")
                }
                "GM_getResourceURL" -> {
                    yy.append("GM_getResourceURL,")
                    yyArgs.append("window[\"mborwser_tm2\"].getResourceURL(\"${item.sign}\"),")
                }
                "GM_notification" -> {
                    yy.append("GM_notification,")
                    yyArgs.append("window[\"mborwser_tm2\"].notification,")
                }
                "GM_setClipboard" -> {
                    yy.append("GM_setClipboard,")
                    yyArgs.append("window[\"mborwser_tm2\"].setClipboard,")
                }
                "GM_download" -> {
                    yy.append("GM_download,")
                    yyArgs.append("window[\"mborwser_tm2\"].download,")
                }
                "GM_log" -> {
                    yy.append("GM_log,")
                    yyArgs.append("window[\"mborwser_tm2\"].log,")
                }
            }
        }
        // Both lists end in a trailing comma after the loop; removing it keeps the signature and
        // the call valid. With no APIs, both stay empty and give function().
        if(yyArgs.endsWith(",")){
            yyArgs.deleteCharAt(yyArgs.length-1)
        }
        if(yy.endsWith(",")){
            yy.deleteCharAt(yy.length-1)
        }
        yy.append("){\n")

        for (r in item.require){
            if(r.startsWith("file://")){
                val p = r.substring(7)
                val js = i_2.e(p)
                yy.append(js)
            } else if(r.startsWith("http")){
                val dir = File(AppData.cacheDir)
                if(!dir.exists()) dir.mkdirs() else dir.isDirectory
                val r2 = ResourceCache("net")
                var js = r2.get(r)
                if(js == null){
                    js = NetUtils.get(r)
                    // Only fetched bodies longer than 100 characters are cached, passing -1 to
                    // put. Shorter ones are still inlined this time but are fetched again on the
                    // next run.
                    if(js != null && js.length > 100){
                        r2.put(r,-1, js!!)
                    }
                }
                // An empty or missing result skips the entry, including its blank-line separator.
                if(StringUtils.isEmpty(js)){
                    continue
                }
                yy.append(js)
            } else {
                continue
            }
            yy.append("\n\n")
        }
        // The script file comes last, after all required code, inside the same function body.
        yy.append("\n\n")
        yy.append(i_2.e(item.filePath))
        yy.append("\n}")
        // For example, yyApis ["GM_log","GM_getValue"] with sign "s1" gives
        // function(GM_log,GM_getValue) and the call
        // window["s1"](window["mborwser_tm2"].log,window["mborwser_tm2"].getValue("s1")).
        yy.append("\nwindow[\"${item.sign}\"]($yyArgs)")

        if(yy.length > 0){
            web.evaluateJavascript(yy.toString())
        }
        listener.invoke()
    }
}
