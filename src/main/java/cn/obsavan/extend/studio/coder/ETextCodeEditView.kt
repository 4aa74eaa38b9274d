package cn.obsavan.extend.studio.coder

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.EditText
import android.widget.FrameLayout
import app.dispatch.Dispatcher
import app.host.ScriptHost
import app.language.CodeLanguage
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.utils.DisplayUtils
import cn.wellalix.widget.listview.ListItem
import editor.KeyboardLayoutListener

/**
 * Code text editor: the text field fills the view and a bar of keys sits at its bottom. A tapped key
 * is handled by Dispatcher's key-bar branch ("End", "Tab", paste, insert call, or its own text).
 */
class ETextCodeEditView(context: Context?, attrs: AttributeSet?) : FrameLayout(context!!, attrs) {

    /** The view whose height KeyboardLayoutListener follows. */
    @JvmField
    val rootLayout: FrameLayout = this
    val editText: EditText = EditText(context)
    @JvmField
    val contentView: FrameLayout = FrameLayout(context!!)
    @JvmField
    val bottomBar: FrameLayout = FrameLayout(context!!)
    val keyListView: ListView = ListView(context!!, null)

    /** Root height seen by the last layout pass of KeyboardLayoutListener. */
    @JvmField
    var lastRootHeight = 0

    /** Whether "插入调用" also offers variables. */
    var variableEnabled = true

    var language: CodeLanguage? = null

    /** The host that inserted calls are taken from. */
    @set:JvmName("setQrListenerField") // a function of the same JVM name sets it for Java callers
    var qrListener: ScriptHost? = null

    init {
        val barHeight = DisplayUtils.dpToPx(40)
        editText.gravity = Gravity.TOP or Gravity.START
        editText.setBackgroundResource(R.color.back)
        contentView.addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val contentParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        contentParams.setMargins(0, 0, 0, barHeight)
        addView(contentView, contentParams)

        keyListView.setupGrid(R.layout.o_tag, 1, true)
        val keys = ArrayList<ListItem>()
        for (key in arrayOf("Tab", "End", App.getString2(R.string.粘贴), App.getString2(R.string.插入调用),
            "(", ")", "{", "}", "[", "]", "\"", "=", ".", ",", ":")) {
            keys.add(ListItem(key))
        }
        keyListView.set(keys)
        // Any type outside Dispatcher's explicit 6..18 is its key-bar branch.
        keyListView.nAdapter?.setOnItemClickListener(Dispatcher(this, 0))
        bottomBar.addView(keyListView, LayoutParams(LayoutParams.MATCH_PARENT, barHeight))
        addView(bottomBar, LayoutParams(LayoutParams.MATCH_PARENT, barHeight, Gravity.BOTTOM))

        viewTreeObserver.addOnGlobalLayoutListener(KeyboardLayoutListener(this, barHeight, contentParams))
    }

    fun setQrListener(host: ScriptHost?) {
        qrListener = host
    }

    fun setEnVar(enabled: Boolean) {
        variableEnabled = enabled
    }

    fun setText(text: String?) {
        editText.setText(text ?: "")
    }

    fun getCodeStr(): String {
        return editText.text.toString()
    }
}
