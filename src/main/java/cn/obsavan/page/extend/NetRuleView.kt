/*
 * Fetches content described by a NetItem and previews text: getNetData sends the request in the
 * item's mode and hands the response to BaseExView with this view, while setCode stores and shows
 * text. The properties are lateinit, so netItem must be assigned before getNetData is called.
 */
package cn.obsavan.page.extend

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import cn.obsavan.page.local.LocalVueFrame
import cn.obsavan.apps.App
import cn.obsavan.apps.luyou.net.NetCallback
import cn.obsavan.apps.luyou.net.NetRequestUtils
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.extend.item.NetItem
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import okhttp3.Headers
import app.ui.ActionInvoker
import app.ui.CallbackDispatcher

class NetRuleView(context: Context?, attrs: AttributeSet?): LocalVueFrame(context, attrs) {

    lateinit var nStr: String

    //规则说明
    lateinit var ttRule: TextView
    //内容预览
    lateinit var ttText: TextView

    lateinit var netItem: NetItem

    lateinit var btnNet: View
    lateinit var btnStart: View
    lateinit var btnText: View

    lateinit var radioE2: RadioButton
    lateinit var radioRegex: RadioButton

    lateinit var listResults: ListView

    fun getNetData(){
        // Posted before the request starts; on failure ActionInvoker(19) is posted and the error
        // text is shown in a message dialog.
        App.withActivity(CallbackDispatcher(arrayOf<String>(), 7 ))
        NetRequestUtils.requestByMode(netItem.mode,NetRequestUtils.buildRequest(netItem),object :
            NetCallback {
            override fun onSuccess(result: String, response: Headers?) {
                App.withActivity(BaseExView(this@NetRuleView, result, 1))
            }

            override fun error(str: String) {
                App.withActivity(ActionInvoker(19))
                DialogUtils2.showMessage("error：\n\n$str")
            }
        })
    }

    fun setCode(code: String) {
        nStr = code
        // This local lookup shadows the ttText property, so the text reaches the view with id
        // ttText even if the property was never set.
        val ttText = findViewById<TextView>(R.id.ttText)

        ttText.text = nStr

    }
}
