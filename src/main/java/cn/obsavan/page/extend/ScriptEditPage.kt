/*
 * A two-tab page for editing a web script: one tab holds a property form, the other a code editor.
 * loadParams fills the page either from script text, which is parsed as a userscript header, or
 * from a stored WebScriptSql record whose file feeds the editor. Switching tabs keeps both sides
 * in step: going to the code tab copies the form into the sql object, and returning re-reads the
 * header from the editor. fillFields and saveScript are inverse mappings between the record and
 * the form.
 */
package cn.obsavan.page.extend

import android.content.Context
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.action2.UrlRouter
import app.browser.ActionClickListener
import app.browser.DispatchClickListener
import cn.obsavan.apps.App
import cn.obsavan.apps.item.OItem
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.extend.studio.coder.codeer.CodeEditor
import cn.obsavan.mbrowser.R
import language.ScriptLanguage
import org.litepal.LitePal
import com.blankj.utilcode.util.FileIOUtils

/**
 * 脚本编辑页
 */
class ScriptEditPage(context: Context) : ManagePageView(context) {

    /**
     * The layout is inflated without a parent so that addPage can attach it as the first tab.
     */
    val viewSetup: View = View.inflate(context, R.layout.fv_script_setup, null)
    val edName: TextView = viewSetup.findViewById(R.id.edName)
    val checkEnable: CompoundButton = viewSetup.findViewById(R.id.checkEnable)
    val checkLoadStart: CompoundButton = viewSetup.findViewById(R.id.checkLoadStart)
    val checkLoadBody: CompoundButton = viewSetup.findViewById(R.id.checkLoadBody)
    val checkLoadEnd: CompoundButton = viewSetup.findViewById(R.id.checkLoadEnd)
    val edUpUrl: EditText = viewSetup.findViewById(R.id.edUpUrl)
    val edMatch: EditText = viewSetup.findViewById(R.id.edEqeryUrl)
    val edRequire: EditText = viewSetup.findViewById(R.id.edOrUrl)
    val tdApi: EditText = viewSetup.findViewById(R.id.tdTmapi)
    val tdConnect: EditText = viewSetup.findViewById(R.id.tdConnect)
    val tdResource: EditText = viewSetup.findViewById(R.id.tdResource)
    val tdVersion: EditText = viewSetup.findViewById(R.id.tdVersion)
    @JvmField
    var sql: WebScriptSql? = null
    /**
     * It is assigned in init before anything reads it.
     */
    lateinit var viewCoder: CodeEditor

    init {
        setName(App.getString2(R.string.创建脚本))
        addPage(viewSetup, 0, "属性配置")
        viewCoder = CodeEditor(context)
        addPage(viewCoder, 1, "脚本代码")

        // 按钮
        findViewById<ImageView>(R.id.btn1).apply {
            visibility = View.VISIBLE; setImageResource(R.mipmap.baocun)
            setOnClickListener(DispatchClickListener(this@ScriptEditPage, 14))
        }
        findViewById<ImageView>(R.id.btn2).apply {
            visibility = View.VISIBLE; setImageResource(R.mipmap.bangzhu)
            setOnClickListener(ActionClickListener(this@ScriptEditPage, 7))
        }
        findViewById<ImageView>(R.id.btn3).apply {
            visibility = View.VISIBLE; setImageResource(R.mipmap.more2)
            // btn2 and btn3 share action code 7 but use two different ActionClickListener classes.
            setOnClickListener(cn.obsavan.page.extend.ActionClickListener(this@ScriptEditPage, 7))
        }

        viewCoder.apply {
            visibility = View.VISIBLE
            setLanguage(ScriptLanguage())
            setReadOnly(false)
            setShowExtendedKeyboard(true)
        }
    }

    override fun getLayout() = R.layout.fv_2

    /**
     * Page 1 is the code tab. Any other index re-parses the editor text only when it contains the
     * userscript end marker, matched without regard to case.
     */
    override fun onCurPageChanged(pageIndex: Int) {
        if (pageIndex == 1) {
            saveScript()
        } else {
            val t = viewCoder.getText().toString()
            if (t.contains("==/UserScript==", ignoreCase = true)) {
                ExtendUtils.parseUserScript(t, androidx.compose.runtime.snapshots.f(this, 9))
            }
        }
    }

    override fun loadParams(items: ArrayList<OItem>?) {
        // With a null or empty list the page keeps its blank defaults.
        if (items.isNullOrEmpty()) return
        items.forEach { item ->
            when (item.a) {
                "script" -> parseScript(item.v)
                "id" -> {
                    // A blank or non-numeric id falls back to 0; for example, "12a" gives 0. The
                    // editor and form are filled only when find returns a record.
                    val id = if (item.v.isNotEmpty()) runCatching { item.v.toLong() }.getOrDefault(0L) else 0L
                    sql = LitePal.find(WebScriptSql::class.java, id)
                    sql?.let {
                        viewCoder.loadText(FileIOUtils.readFile2String(it.filePath))
                        fillFields()
                    }
                }
            }
        }
    }

    fun parseScript(code: String) {
        val resolved = UrlRouter.resolveTempText(code)
        // The text is first resolved through UrlRouter, and the result is what gets parsed.
        ExtendUtils.parseUserScript(resolved, androidx.compose.material3.q0(this, 11))
    }

    fun fillFields() {
        val s = sql ?: return
        edName.text = s.name
        checkEnable.isChecked = s.enable == 1
        // English keywords match in any case and the Chinese labels match exactly; for example, a
        // runat of "Start,End" checks the start and end boxes.
        checkLoadStart.isChecked = s.runat.contains("start", true) || s.runat.contains("开始", false)
        checkLoadBody.isChecked = s.runat.contains("body", true) || s.runat.contains("到内容", false)
        checkLoadEnd.isChecked = s.runat.contains("end", true) || s.runat.contains("完毕", false)
        // A blank runat defaults to the body stage.
        if (s.runat.trim().isEmpty()) checkLoadBody.isChecked = true
        edUpUrl.setText(s.updataUrl)
        tdVersion.setText(s.version)
        edMatch.setText(s.match)
        edRequire.setText(s.require)
        tdApi.setText(s.yyapi)
        tdConnect.setText(s.connect)
        tdResource.setText(s.resource)
    }

    fun saveScript() {
        // A new record is created on first save, so later calls update the same object.
        if (sql == null) sql = WebScriptSql()
        sql!!.run {
            name = edName.text.toString()
            // runat is rebuilt from the checkboxes each time; fillFields matches by substring, so
            // the separators don't matter.
            runat = ""
            if (checkLoadStart.isChecked) runat += "加载开始，"
            if (checkLoadBody.isChecked) runat += "加载到内容,"
            if (checkLoadEnd.isChecked) runat += "加载完毕,"
            updataUrl = edUpUrl.text.toString()
            version = tdVersion.text.toString()
            // From here on the values are trimmed, while name, update URL and version are kept as
            // typed.
            match = edMatch.text.toString().trim()
            require = edRequire.text.toString().trim()
            yyapi = tdApi.text.toString().trim()
            connect = tdConnect.text.toString().trim()
            resource = tdResource.text.toString().trim()
            // Stored as 1 or 0, the same encoding fillFields reads back.
            enable = if (checkEnable.isChecked) 1 else 0
        }
    }
}
