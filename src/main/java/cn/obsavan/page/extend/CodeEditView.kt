/*
 * Shows a code string either as editable plain text or as an HTML or JSON tree, and returns the
 * chosen text through `callback`. Assigning `code` re-runs format detection on the activity, and
 * `showFormat` switches which of the two views is visible and what the buttons say. The value
 * handed back depends on the current mode: the edited text in text mode, otherwise the stored
 * `code`.
 */
package cn.obsavan.page.extend

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import cn.wellalix.widget.CodeFormat.CodeFormatListView
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.isNullOrEmpty
import app.code.TreeHighlighter
import com.google.android.material.textfield.TextInputEditText
import org.jsoup.Jsoup
import app.text.CallbackDispatcher
import app.browser.DispatchClickListener

class CodeEditView(context: Context?) : RelativeLayout(context) {

    lateinit var ttCode: TextInputEditText
    lateinit var codeformatView: CodeFormatListView
    lateinit var ttFormat: TextView
    lateinit var btnEnter: TextView

    /**
     * Holds 0 for text, 1 for HTML or 2 for JSON. It holds -1 only briefly, until detection
     * recurses into a concrete mode.
     */
    @JvmField
    var curFormatType = 0

    /**
     * Receives the result when the user confirms or cancels; nothing happens while it is null.
     */
    var callback: ((String) -> Unit)? = null

    init {
        View.inflate(context,R.layout.fv_e2debug_coder,this)

        ttCode = findViewById(R.id.ttCode)
        codeformatView = findViewById(R.id.codeformatView)
        ttFormat = findViewById(R.id.ttFormat)
        btnEnter = findViewById(R.id.btnEnter)

        findViewById<View>(R.id.btnFormat).setOnClickListener { showFormat(-1) }
        findViewById<View>(R.id.btnCancel).setOnClickListener {
            // Cancel also reports a value: the edited text in text mode, or the unchanged `code`
            // in tree modes.
            callback?.invoke(if(curFormatType == 0) ttCode.text.toString() else code)
        }
        findViewById<View>(R.id.btnEnter).setOnClickListener {
            when(curFormatType){
                0 -> {
                    callback?.invoke(if(curFormatType == 0) ttCode.text.toString() else code)
                }
                else -> {
                    // In tree modes this button reads as help, so the click is routed to the
                    // dispatcher instead of returning a value.
                    DispatchClickListener(this@CodeEditView, 10).onClick(it)
                }
            }
        }
    }

    var code = ""
        set(value) {
            field = value
            // Setting the field first means `showFormat` reads the new value when it runs on the
            // activity.
            App.withActivity {
                showFormat(-1)
            }
        }

    @JvmField
    val formatTypeList = arrayOf("TEXT","HTML","JSON")

    /**
     * Shows the code as plain text (0), HTML tree (1) or JSON tree (2);
     * -1 picks HTML when the code parses to a non-empty body, otherwise text.
     */
    fun showFormat(f:Int){
        curFormatType = f
        // An empty string cannot be parsed into a tree, so detection goes straight to text mode.
        if(code.isNullOrEmpty() && f == -1) {
            showFormat(0)
            return
        }

        when(f){
            -1 ->{
                try {
                    val doc = Jsoup.parse(code)
                    // Any node in the body counts. Plain text such as "abc" becomes one text node,
                    // so it also opens in HTML mode; only input that yields an empty body, or
                    // fails to parse, falls back to text.
                    if (doc.body().childNodeSize() == 0)
                        showFormat(0)
                    else
                        showFormat(1)
                } catch (e: Exception) {
                    showFormat(0)
                }
            }
            0 ->{
                btnEnter.setText(R.string.确定)
                // `f` indexes `formatTypeList`, so these branches only work for 0 to 2; other
                // values change `curFormatType` and nothing else.
                ttFormat.setText(formatTypeList[f])
                codeformatView.setVisibility(View.GONE)
                ttCode.setVisibility(View.VISIBLE)
                ttCode.setText(code)
            }
            1 ->{
                btnEnter.setText(R.string.帮助)
                ttFormat.setText(formatTypeList[f])
                // HTML passes code type 2 here, while the JSON branch passes 1.
                codeformatView.setCodeType(f+1)
                codeformatView.setVisibility(View.VISIBLE)
                ttCode.setVisibility(View.GONE)
                codeformatView.setData(TreeHighlighter.parseHtml(code))
                // Long presses on tree rows are routed back through the dispatcher, together with
                // this view.
                codeformatView.nAdapter?.setOnItemLongClickListener(CallbackDispatcher(this, 14))
            }
            2 ->{
                btnEnter.setText(R.string.帮助)
                ttFormat.setText(formatTypeList[f])
                codeformatView.setCodeType(1)
                codeformatView.setVisibility(View.VISIBLE)
                ttCode.setVisibility(View.GONE)
                codeformatView.setData(TreeHighlighter.parseText(code))
                codeformatView.nAdapter?.setOnItemLongClickListener(CallbackDispatcher(this, 14))
            }
        }
    }

}
