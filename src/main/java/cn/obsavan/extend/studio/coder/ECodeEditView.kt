/*
 * Provides a panel that edits one `CodeContent`, either as raw text in `codeEdit` or, for the 简
 * type, as a node tree in `jianView`. `bindContent` loads the content and the result callback. The
 * complete button writes text back from whichever view is visible, invokes the callback and hides
 * the panel. The `e3EditMode2Write` setter switches between the text view and the tree view and
 * stores the choice in `ConfStore`. `setJianData` parses text into tree nodes and falls back to
 * text mode when parsing fails. `showTypeMenu` changes the code type and serialises the tree back
 * to text when leaving the tree view.
 */
package cn.obsavan.extend.studio.coder

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import cn.obsavan.apps.conf.ConfStore
import cn.obsavan.extend.studio.coder.editor.jianr.JianListListener
import cn.obsavan.extend.studio.coder.editor.jianr.view.JianERView
import cn.obsavan.extend.studio.mk.listener.MkListener
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.DiaUtils
import cn.obsavan.toolutils.utils.EditUtils
import app.renroto.JianEval
import cn.nr19.jian.exception.TokenException
import cn.nr19.jian.token.ENode
import cn.nr19.jian.token.InNode
import cn.nr19.jian.token.LeiNode
import app.language.CodeLanguage
import parser.Parser
import utils.ColorUtils

@SuppressLint("SetTextI18n")
class ECodeEditView : LinearLayout {
    lateinit var codeEdit: ETextCodeEditView
    lateinit var jianView: JianERView
    lateinit var jianViewScroll: NestedScrollView
    lateinit var ttType: TextView

    lateinit var e3tool: View
    lateinit var e3tool_click : TextView
    lateinit var e3tool_write : TextView

    var jianListener : JianListListener? = null

    var coderListener: ((CodeContent) -> Unit)? = null

    /**
     * The same object is reused; `bindContent` copies fields into it instead of replacing it, so
     * the callback always receives this instance.
     */
    var nContent:CodeContent = CodeContent()

    /**
     * True when the bound content has type `c_jian2`. It blocks the type menu and stops the
     * complete button from overwriting `nContent.type`.
     */
    var onlyJian = false
    var classAttr : LeiNode? = null

    constructor(context: Context?) : super(context) {
        isClickable = true
        inflate(context, getLayout(), this)
        
        codeEdit = findViewById<ETextCodeEditView>(R.id.coder)
        jianView = findViewById<JianERView>(R.id.jianView)
        jianViewScroll = findViewById(R.id.jianViewScroll)
        ttType = findViewById(R.id.ttType)

        val btnComplete: View = findViewById(R.id.btnComplete)
        btnComplete.setOnClickListener {
            // 提交编辑内容并关闭
            nContent.text = if (jianViewScroll.visibility == View.VISIBLE) jianView.root.toStr(0) else codeEdit.getCodeStr()
            // For `onlyJian`, `nContent.type` keeps the `c_jian2` value copied in `bindContent`,
            // so the caller gets its original type back.
            if (!onlyJian) {
                nContent.type = curCodeType
            }
            coderListener?.invoke(nContent)
            visibility = View.GONE
        }

        val btnExit: View = findViewById<View>(R.id.btnExit)
        btnExit.setOnClickListener { visibility = View.GONE }

        val btnType: View = findViewById<View>(R.id.btnType)
        btnType.setOnClickListener { showTypeMenu(this, it) }

        codeEdit.setLanguage(CodeLanguage())

        e3tool = findViewById<View>(R.id.e3tool)
        e3tool_write= findViewById<TextView>(R.id.e3tool_write)
        e3tool_click= findViewById<TextView>(R.id.e3tool_click)

        // Starts hidden; neither `bindContent` nor `setJianData` makes it visible.
        visibility = View.GONE

        e3tool_write.setOnClickListener { e3EditMode2Write = true }
        // Re-parses the editor text only when coming from write mode, so pressing this while the
        // tree is already showing keeps the current tree.
        e3tool_click.setOnClickListener {
            if (e3EditMode2Write) {
                e3EditMode2Write = false
                setJianData(codeEdit.getCodeStr())
            }
        }

        // Runs the setter, which touches `e3tool_*` and `jianViewScroll`, so it must come after
        // those views are found.
        e3EditMode2Write = ConfStore.getBoolean("ECodeEditViewE3InputMode2Write",true)
    }

    /**
     * `true` means text mode (editor visible), `false` means tree mode. The active button gets the
     * select text colour on the normal background, the inactive one is dimmed, and every
     * assignment is saved to `ConfStore`.
     */
    var e3EditMode2Write:Boolean =true
        set(k) {
            field = k
            val bg_nor = ColorUtils.getColor(R.color.back)
            val bg_select = ColorUtils.getColor(R.color.select)
            val text = ColorUtils.getColor(R.color.text)
            val text_sub = ColorUtils.getColor(R.color.back2)
            if(k) {
                e3tool_write.setTextColor(bg_select)
                e3tool_write.setBackgroundColor(bg_nor)
                e3tool_click.setTextColor(text)
                e3tool_click.setBackgroundColor(text_sub)
                jianViewScroll.visibility = View.GONE
                codeEdit.visibility =View.VISIBLE
            }else{
                e3tool_click.setTextColor(bg_select)
                e3tool_click.setBackgroundColor(bg_nor)
                e3tool_write.setTextColor(text)
                e3tool_write.setBackgroundColor(text_sub)
                jianViewScroll.visibility = View.VISIBLE
                codeEdit.visibility =View.GONE
            }
            ConfStore.putBoolean("ECodeEditViewE3InputMode2Write",k)
        }


    fun bindContent(
        content: CodeContent,
        mkListener: MkListener,
        node: LeiNode?,
        callback: (CodeContent) -> Unit
    ) {
        // The listener and `jianView.setData` are set only on the first bind. Later binds keep the
        // first call's node in the tree view, while `classAttr` is updated on every call.
        if(jianListener == null){
            jianListener = CoderJianListener(mkListener,this)
            jianView.setData(null,jianListener!!,node)
        }

        classAttr = node

        nContent.type = content.type
        nContent.text = content.text

        codeEdit.setQrListener(mkListener)

        this.coderListener = callback

        // Rewrites the caller's `content.type` from `c_jian2` to `c_jian`, so the rest of the
        // method treats it as 简 code.
        onlyJian = content.type == ENode.c_jian2
        if(onlyJian){
            content.type =ENode.c_jian
        }

        curCodeType = content.type



        // Unknown types are labelled 文本; `c_jian2` never reaches here because of the rewrite
        // above.
        when(curCodeType){
            ENode.c_js -> ttType.text = "JS"
            ENode.c_jian -> ttType.text = "简"
            ENode.str -> ttType.text = "文本"
            ENode.c_e2 -> ttType.text = "E2"
            ENode.c_layout -> ttType.text = "布局"
            else ->ttType.text = "文本"
        }

        if(content.type == ENode.c_jian) {
            // This self-assignment re-runs the setter, applying the saved mode's visibility and
            // colours.
            e3EditMode2Write = e3EditMode2Write
            if(e3EditMode2Write){
                codeEdit.setText(content.text)
            }else {
                setJianData(content.text)
            }
        }else{
            jianViewScroll.visibility = View.GONE
            codeEdit.visibility = View.VISIBLE
            codeEdit.setText(content.text)
        }

        // The mode toolbar appears only when the label is 简, which here means type `c_jian`.
        e3tool.visibility = if (ttType.text.toString() == "简") View.VISIBLE else View.GONE
    }

    // 当前编辑代码的类型
    var curCodeType = ENode.c_jian

    /**
     * When the tree view reports a finished string, this stores it in `nContent.text` and mirrors
     * it into the text editor.
     */
    private class CoderJianListener (
        private val mkListener: MkListener,
        private val v : ECodeEditView
    ): JianListListener {
        override fun complete(str: String) {

            v.nContent.text = str
            v.codeEdit.setText(v.nContent.text)
        }
    }

    open fun getLayout(): Int {
        return R.layout.krmk_coder
    }


    /**
     * Resets the editor and clears the tree, parses `value`, then adds every top-level node except
     * `InNode` entries.
     */
    fun setJianData(value:String){
        EditUtils.reset(codeEdit)

        jianView.clear()
        try {

            val parser = Parser.parser


            val rlt = parser.parse(value, false)


            for (node in rlt.nodes) {
                if (node is InNode) {
                    continue
                }
                jianView.addNode(node)

            }
        }catch (e: Exception) {
            e.printStackTrace()
            // For a `TokenException`, the message is rebuilt by `JianEval.positionError` so it
            // points at the error's position in `value`.
            if(e is TokenException) {
                var msg: String = e.message ?: "语法错误"
                msg = JianEval.positionError(e.position, value, msg)

                DiaUtils.showText(msg)
            }
            else
                DiaUtils.showText(e.toString())
            // On failure it switches to write mode and puts the unparsed text back in the editor,
            // so the input is not lost.
            e3EditMode2Write = true
            codeEdit.setText(value)
        }
        jianView.postInvalidate()
    }

    companion object {
        const val ZERO: Int = 0

        /**
         * 显示类型菜单
         */
        @JvmStatic
        fun showTypeMenu(editView: ECodeEditView, view: View) {
            // The menu is refused for `onlyJian` content and for the layout type.
            if (editView.onlyJian || editView.curCodeType == ENode.c_layout) {
                val iText = "当前操作仅支持简(E3)脚本哦！"
                DiaUtils.showText("echo:$iText")
                return
            }

            // The two lists are matched by index; picking index 2 sets the label to JS and the
            // type to `c_js`.
            val radioList = listOf("简", "E2", "JS", "文本")
            val typeArray = listOf(ENode.c_jian, ENode.c_e2,ENode.c_js,ENode.str)
            DiaUtils.showRadioForView(view, {
                editView.ttType.text = radioList[it]
                editView.curCodeType = typeArray[it]

                editView.e3tool.visibility =
                    if (editView.ttType.text.toString() == "简") View.VISIBLE else View.GONE
                // 切换模式

                if(it > 0 && editView.jianViewScroll.visibility == View.VISIBLE){
                    editView.codeEdit.setText(editView.jianView.root.toStr(0))
                    editView.jianViewScroll.visibility = View.GONE
                    editView.codeEdit.visibility = View.VISIBLE
                }else {
                    // Reached when 简 is picked or the tree is hidden. If write mode is set while
                    // the tree is still visible, the tree is serialised; otherwise, for 简, the
                    // editor text is parsed into the tree.
                    if(editView.e3EditMode2Write && editView.jianViewScroll.visibility == View.VISIBLE){
                        // 转为写模式
                        editView.codeEdit.setText(editView.jianView.root.toStr(0))
                    }else if(editView.curCodeType == ENode.c_jian){
                        editView.setJianData(editView.codeEdit.getCodeStr())
                    }

                    if(editView.curCodeType == ENode.c_jian) {
                        // Re-applies the setter so the visible view matches the stored mode, which
                        // may show the editor again right after `setJianData` fills the tree.
                        editView.e3EditMode2Write = editView.e3EditMode2Write
                    }
                }
            }, *radioList.toTypedArray())
        }
    }
}
