/*
 * A two-page editor for one user script: page ZERO is the property form in viewSetup, page 1 is
 * the code in viewCoder, and the shared sql record carries the metadata between them. A script
 * arrives through applyItems, either as a stored record by id or as raw text, or through the
 * import dialog, and installScript parses raw text into a new record and a code body. Entering the
 * code page copies the form into sql, and leaving it reparses any embedded ==/UserScript== header.
 * saveScript collects the form if it is showing, asks before replacing a script with the same
 * name, then saves the record and passes the code text to i_2.h with its filePath.
 */
package cn.obsavan.page.fv

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import cn.obsavan.apps.App
import cn.obsavan.apps.item.OItem
import app.action2.UrlRouter
import cn.obsavan.apps.luyou.net.NetCallback
import cn.obsavan.apps.luyou.net.NetRequestUtils
import cn.obsavan.apps.sql.WebScriptSql
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.ExtendUtils
import cn.obsavan.apps.utils.PluginUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.dkplayer.ButtonClickListener
import cn.obsavan.dkplayer.DkPlayerIndexListener
import cn.obsavan.dkplayer.ScriptHelpListener
import cn.obsavan.extend.studio.coder.codeer.CodeEditor
import cn.obsavan.mbrowser.R
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.i_2
import language.ScriptLanguage
import okhttp3.Headers
import org.litepal.LitePal

class FvScriptEdit(context: Context): FvBase(context) {
    lateinit var viewCoder: CodeEditor

    /**
     * Inflated once with no parent, and every field below is looked up in it, so all of them exist
     * before init attaches this view with addPage.
     */
    val viewSetup = View.inflate(context,R.layout.fv_script_setup,null)

    val edName = viewSetup.findViewById<EditText>(R.id.edName)
    val checkEnable = viewSetup.findViewById<CheckBox>(R.id.checkEnable)

    val checkLoadStart = viewSetup.findViewById<CheckBox>(R.id.checkLoadStart)
    val checkLoadBody = viewSetup.findViewById<CheckBox>(R.id.checkLoadBody)
    val checkLoadEnd = viewSetup.findViewById<CheckBox>(R.id.checkLoadEnd)

    val edUpUrl = viewSetup.findViewById<EditText>(R.id.edUpUrl)
    /**
     * These view ids differ from the property names; collectForm and populateForm use only the
     * property names.
     */
    val edMatch = viewSetup.findViewById<EditText>(R.id.edEqeryUrl)
    val edRequire = viewSetup.findViewById<EditText>(R.id.edOrUrl)
    val tdApi = viewSetup.findViewById<EditText>(R.id.tdTmapi)
    val tdConnect = viewSetup.findViewById<EditText>(R.id.tdConnect)
    val tdResource = viewSetup.findViewById<EditText>(R.id.tdResource)
    val tdVersion = viewSetup.findViewById<EditText>(R.id.tdVersion)


    /**
     * Shared by the form, the editor and saveScript. It is null until a script is loaded or
     * installed, or until collectForm runs, and saveScript writes nothing while it stays null.
     */
    var sql : WebScriptSql? = null

    init {
        setName(App.getString(R.string.创建脚本))

        // Page index ZERO is the form and 1 is the code; onPageChange and saveScript depend on
        // these indexes.
        addPage("属性配置",viewSetup,ZERO)

        viewCoder = CodeEditor(context)
        addPage("脚本代码",viewCoder, 1)

        val btn10: ImageView = findViewById(R.id.btn1)
        btn10.visibility = VISIBLE
        btn10.setImageResource(R.mipmap.baocun)
        btn10.setOnClickListener(DkPlayerIndexListener(3, this))

        val btn2: ImageView = findViewById(R.id.btn2)
        btn2.visibility = VISIBLE
        btn2.setImageResource(R.mipmap.bangzhu)
        btn2.setOnClickListener(ScriptHelpListener(this, 4))


        val btn: ImageView = findViewById(R.id.btn3)
        btn.visibility = VISIBLE
        btn.setImageResource(R.mipmap.more2)
        btn.setOnClickListener(ButtonClickListener(4, this))

        viewCoder.apply {
            visibility = VISIBLE
            language = ScriptLanguage()
            isReadOnly = false
            setShowExtendedKeyboard(true)
        }
    }

    override fun getLayout(): Int {
        return R.layout.fv
    }

    /**
     * Each entry is dispatched by its a key: "script" installs raw text and "id" loads a stored
     * record. Other keys are ignored, and a null or empty list does nothing.
     */
    override fun applyItems(li: ArrayList<OItem>?) {
        if(!li.isNullOrEmpty()){
            for (e in li){
                if(e.a == "script"){
                    installScript(e.v)
                }else if(e.a == "id"){
                    // A non-numeric v falls back to id 0. If no row is found, sql becomes null,
                    // even if it was set before, and the form and editor are left as they were.
                    sql = LitePal.find(WebScriptSql::class.java,e.v.toLongOrNull()?:ZERO.toLong())
                    if(sql != null){
                        viewCoder.loadText(i_2.d(sql!!.filePath))
                        populateForm()
                    }
                }
            }
        }
    }

    override fun onPageChange(i: Int) {
        when(i){
            1->{
                collectForm() // 属性 -> 代码 收集属性
            }
            else->{ // 代码 -> 属性 反填充属性
                // Only text containing the ==/UserScript== marker, matched ignoring case, is
                // reparsed. The editor gets the parsed code, and only a non-empty name is copied
                // into sql; the other parsed fields are dropped and the form is not refilled.
                val str = viewCoder.text
                if(str.contains("==/UserScript==",true)){
                    ExtendUtils.parseUserScript(str){code,ql->
                        viewCoder.setText(code)
                        if(ql.name.length>0){
                            sql?.name = ql.name
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces sql with the freshly parsed record, so any id from a previously loaded record is
     * dropped, and saveScript treats the script as new unless its name matches a stored one. The
     * form and editor updates are posted through ThreadUtils.runOnUiThread, so the parse callback
     * can run on any thread.
     */
    fun installScript(code:String){
        @Suppress("NAME_SHADOWING")
        val code = UrlRouter.resolveTempText(code)
        ExtendUtils.parseUserScript(code) { c, ql ->
            sql = ql
            ThreadUtils.runOnUiThread {
                populateForm()
                viewCoder.setText(c)
            }
        }
    }

    /**
     * Creates a blank record if none exists, then overwrites every form-backed field; id, sign and
     * filePath are left untouched.
     */
    fun collectForm(){
        if(sql == null) sql = WebScriptSql()
        sql!!.apply {
            name = edName.text.toString()
            // runat is rebuilt from the three boxes in a fixed order. For example, start and end
            // checked give "加载开始，加载完毕,", which populateForm later reads back by substring.
            runat = ""
            if(checkLoadStart.isChecked)runat += "加载开始，"
            if(checkLoadBody.isChecked)runat += "加载到内容,"
            if(checkLoadEnd.isChecked)runat += "加载完毕,"

            updataUrl = edUpUrl.text.toString()
            version = tdVersion.text.toString()
            match = edMatch.text.toString().trim()
            require = edRequire.text.toString().trim()
            yyapi = tdApi.text.toString().trim()
            connect = tdConnect.text.toString().trim()
            resource = tdResource.text.toString().trim()

            // enable is stored as 1 when checked and ZERO otherwise.
            enable = if(checkEnable.isChecked)1 else ZERO
        }
    }
    fun populateForm(){
        sql?.apply {
            edName.setText(name)
            checkEnable.isChecked = enable == 1
            // Each box matches either an English keyword, ignoring case, or the Chinese text
            // written by collectForm. For example, runat "document-end" ticks only the end box.
            checkLoadStart.isChecked = runat.contains("start",true)||runat.contains("开始",false)
            checkLoadBody.isChecked = runat.contains("body",true)||runat.contains("到内容",false)
            checkLoadEnd.isChecked = runat.contains("end",true)||runat.contains("完毕",false)
            // A blank runat leaves all three checks above false, so the body box is ticked in that
            // case.
            if(runat.trim().isEmpty()){
                checkLoadBody.isChecked = true
            }

            edUpUrl.setText(updataUrl)
            tdVersion.setText(version)
            edMatch.setText(match)
            edRequire.setText(require)
            tdApi.setText(yyapi)
            tdConnect.setText(connect)
            tdResource.setText(resource)

        }
    }

    companion object{
        const val ZERO = 0

        @JvmStatic
        fun saveScript(self:FvScriptEdit){
            // The form is collected only while it is the visible page; entering the code page has
            // already copied it into sql through onPageChange.
            if(self.getCurPageIndex() == ZERO){
                self.collectForm()
            }

            val s = self.viewCoder.text.toString()

            self.sql?.apply {

                // An empty name switches back to the form and returns before anything is written.
                if(name.isEmpty()){
                    self.setCurPage(ZERO)
                    DiaUtils.showToast("脚本名称不可为空")
                    return
                }

                // id 0L marks a record that has not been stored yet, and only then is a name clash
                // looked up.
                if(id == 0L){

                    val fsql = LitePal.where("name=?",name).findFirst(WebScriptSql::class.java)

                    if(fsql != null) {
                        // Saving now waits on the dialog. The return below leaves the record
                        // unsaved unless the user confirms with result ZERO.
                        DiaUtils.showConfirmDialog(
                            "已有重名脚本 $name ,是否确定替换安装"){ r->
                            if(r == ZERO) {
                                // Taking over the existing row's id, sign and base object id makes
                                // LitePal's save update that row instead of inserting a second row
                                // with the same name.
                                id = fsql.id
                                sign = fsql.sign
                                assignBaseObjId(fsql.id.toInt())

                                i_2.h(filePath, s)
                                save()

                                PluginUtils.refreshScript(id)
                                App.toast("写入/存储脚本成功")
                            }
                        }

                        return
                    }
                }

                // Reached for a record that is already stored or has no name clash: the record is
                // saved first, then the code is handed to i_2.h with filePath, and refreshScript
                // receives the id that save may have just assigned.
                save()

                i_2.h(filePath, s)

                App.toast("写入/存储脚本成功")

                PluginUtils.refreshScript(id)
            }


        }

        @JvmStatic
        fun showImportDialog(self: FvScriptEdit,v:View) {
            // The options map to index 0, 1 and 2 in the order of the trailing labels. Each path
            // ends in installScript, and empty input is ignored.
            DiaUtils.showRadioAnchoredDialog(v,
                { index ->
                    when (index) {
                        0 -> { // 从文本
                            DiaUtils.showTextInputDialog("导入脚本", "粘贴脚本内容到此处", "") {
                                if (it.isNotEmpty()) {
                                    self.installScript(it)
                                }
                            }
                        }
                        1 -> { // 从文件
                            Widget.pickFile("text/*") {
                                val data = it.data ?: return@pickFile
                                // The js check ignores case but the txt check does not, so "a.JS"
                                // passes while "a.TXT" is rejected.
                                val isJS = data.path?.endsWith("js", ignoreCase = true) ?: false
                                val isTXT = data.path?.endsWith("txt") ?: false
                                if (!isJS && !isTXT) {
                                    DiaUtils.showToast("仅支持JS文件")
                                    return@pickFile
                                }
                                // The picked content is cached first, and a null result ends the
                                // import with a toast.
                                val file = UrlRouter.cacheUriText(data)
                                if (file == null) {
                                    DiaUtils.showToast("无法打开文件")
                                } else {
                                    val str = UrlRouter.resolveTempText(file)
                                    self.installScript(str)
                                }
                            }
                        }
                        2 -> { // 从网络
                            DiaUtils.showTextInputDialog("网络文件", "输入脚本的文件地址", "") {
                                if (it.isNotEmpty()) {
                                    NetRequestUtils.loadUrl(it, object : NetCallback {
                                        // The response body is installed exactly as received, and
                                        // the headers are ignored.
                                        override fun onSuccess(code: String, t: Headers?) {

                                            self.installScript(code)
                                        }

                                        override fun error(errmsg: String) {
                                            DiaUtils.showToast("加载失败 $errmsg")
                                        }
                                    })
                                }
                            }
                        }
                    }
                }, "文本导入", "导入文件", "网络文件"
            )
        }
    }
}
