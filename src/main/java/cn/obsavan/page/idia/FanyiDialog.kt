/*
 * Translates the text in mTd through an HTTP translation endpoint and shows the result in mYi.
 * translate() signs the request with an MD5 of app id, input and a seconds-based salt. It fetches
 * and parses the JSON into FanyiClass on a background thread, joins each segment's dst with
 * newlines and posts the text back through App.runOnUi. fromLang and toLang hold the codes sent
 * with each request, and languages lists the selectable name/code pairs. Dismissing resets the
 * result, the views, lastText and both codes to "auto", so mTd, mYi and statusView must be
 * assigned by then.
 */
package cn.obsavan.page.idia

import android.annotation.SuppressLint
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DialogUtils2
import com.google.gson.Gson
import app.files.CommonUtils
import app.sheet.BottomSheetFragment
import java.io.Serializable
import java.net.URL
import java.net.URLEncoder

class FanyiDialog: BottomSheetFragment() {

    var lastText:String? = null

    init {
        // Runs on dismissal and writes to lateinit views, so it relies on them having been
        // assigned before the sheet closes.
        dismissCallback={
            result=FanyiClass()
            mTd.setText("")
            mYi.text=""
            fromLang="auto"
            toLang="auto"
            lastText=null
            statusView.text=""
        }
    }

    lateinit var mRoot: View
    lateinit var mTd: EditText
    lateinit var mYi: TextView
    lateinit var statusView: TextView
    @SuppressLint("SetTextI18n")
    fun translate(){
        // Empty input sends no request and leaves the previous result and hint as they were.
        if(mTd.text.toString()==""){
            return
        }
        mYi.text=""
        mYi.hint="翻译中..."
        // The salt is Unix time in seconds, so 1700000000123 ms gives "1700000000". The signature
        // and the URL must use this same string.
        val salt=(System.currentTimeMillis()/1000).toString()
        var input=mTd.text.toString()

        // Over 600 characters a message is shown and the request still goes ahead with newlines
        // kept. Otherwise each newline becomes ".  ".
        if(input.length>600){
            DialogUtils2.showMessage("字符数过多，建议使用专业翻译工具。")
        }else{
            input=input.replace("\n",".  ")
        }
        //调用百度翻译API
        val sign = CommonUtils.md5("YOUR_APP_ID" + input + salt + "YOUR_SECRET_KEY")
        // The signature is computed over the raw input while q carries it UTF-8 percent-encoded.
        // The from and to codes are appended as they are.
        val url = ("http://api.fanyi.baidu.com/api/trans/vip/translate?"
                + "q=" + URLEncoder.encode(input, "UTF-8")
                + "&from=" + fromLang
                + "&to=" + toLang
                + "&appid=YOUR_APP_ID"
                + "&salt=" + salt
                + "&sign=" + sign)
        // The request runs off the main thread; views are touched only inside App.runOnUi.
        App.runOnNormalThread {
            // text stays null until a segment is read, so null after the loop means the call
            // threw, or trans_result was missing or empty.
            var text:String? = null
            try {
                // The whole body is read synchronously on this worker thread, and any network or
                // parse exception falls into the catch below.
                result=Gson().fromJson(URL(url).readText(),FanyiClass::class.java)
                if(result.trans_result!=null){
                    for (trans in result.trans_result!!){
                        // The first segment starts the string and later ones are preceded by "\n",
                        // so dst values "a" and "b" give "a\nb".
                        if(text==null){
                            text=""
                        }else{
                            text+="\n"
                        }
                        text+=trans.dst
                    }
                }

            }catch (e:Exception){
                e.printStackTrace()
            }

            // Copied into a val so the UI lambda captures a fixed value rather than the mutable
            // var.
            val resultText=text
            App.runOnUi {
                mYi.hint="翻译结果"
                // A null result shows an error message and leaves mYi empty under the restored
                // hint.
                if(resultText==null) {
                    DialogUtils2.showMessage("结果处理错误")
                }else{
                    mYi.text=resultText
                }
            }

        }
    }

    /**
     * Gson target whose field names match the response keys. translate() reads only trans_result
     * and each dst.
     */
    inner class FanyiClass: Serializable {
        inner class Trans:Serializable{
            var dst:String?=null
            var src:String?=null
        }
        var trans_result:List<Trans>? = null
        var from:String?=null
        var to:String?=null
        var error_code:String?=null
        var error_msg:String?=null
    }

    var fromLang="auto"
    var toLang = "auto"

    var result=FanyiClass()

    var languages= arrayListOf<ListItem>()

    /**
     * Each entry pairs a display name with the language code. The first is "auto", matching the
     * defaults of fromLang and toLang.
     */
    init {
        languages.add(ListItem("自动检测","auto"))
        languages.add(ListItem("中文","zh"))
        languages.add(ListItem("英文","en"))
        languages.add(ListItem("粤语","yue"))
        languages.add(ListItem("文言文","wyw"))
        languages.add(ListItem("日语","jp"))
        languages.add(ListItem("韩语","kor"))
        languages.add(ListItem("法语","fra"))
        languages.add(ListItem("西班牙语","spa"))
        languages.add(ListItem("泰语","th"))
        languages.add(ListItem("阿拉伯语","ara"))
        languages.add(ListItem("俄语","ru"))
        languages.add(ListItem("葡萄牙语","pt"))
        languages.add(ListItem("德语","de"))
        languages.add(ListItem("意大利语","it"))
        languages.add(ListItem("希腊语","el"))
        languages.add(ListItem("荷兰语","nl"))
        languages.add(ListItem("波兰语","pl"))
        languages.add(ListItem("保加利亚语","bul"))
        languages.add(ListItem("爱沙尼亚语","est"))
        languages.add(ListItem("丹麦语","dan"))
        languages.add(ListItem("芬兰语","fin"))
        languages.add(ListItem("捷克语","cs"))
        languages.add(ListItem("罗马尼亚语","rom"))
        languages.add(ListItem("斯洛文尼亚语","slo"))
        languages.add(ListItem("瑞典语","swe"))
        languages.add(ListItem("匈牙利语","hu"))
        languages.add(ListItem("繁体中文","cht"))
        languages.add(ListItem("越南语","vie"))
    }
}
