/*
 * Hosts an editor for one code snippet that can be shown either as plain text or, for the "简"
 * type, as a block view. load() takes a NodeBuilder, sets the type label and fills whichever
 * editor the saved mode selects. The text editor and the block scroll view take turns: the mode
 * setter, load() and the type dialog each show one and hide the other. The complete button packs
 * the visible editor's content into a new NodeBuilder for the callback that load() registered, so
 * load() must run before the user finishes.
 */
package editor

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import jian.JianContext
import app.editor.condition.NodeParseAction
import app.renroto.JianEval
import app.host.ScriptHost
import app.browser.DispatchClickListener
import app.jian.parse.Parser2
import app.language.CodeLanguage
import app.settings.SetupPrefs
import cn.obsavan.extend.studio.coder.ETextCodeEditView
import cn.obsavan.extend.studio.coder.editor.jianr.view.JianERView
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.DialogUtils
import cn.obsavan.toolutils.utils.DiaUtils
import cn.obsavan.toolutils.utils.ImageUtils
import cn.nr19.jian.exception.TokenException
import cn.nr19.jian.token.ENode
import cn.nr19.jian.token.ENode.c_e2
import cn.nr19.jian.token.ENode.c_jian
import cn.nr19.jian.token.ENode.c_jian2
import cn.nr19.jian.token.ENode.c_js
import cn.nr19.jian.token.ENode.c_layout
import cn.nr19.jian.token.ENode.str
import cn.nr19.jian.token.InNode
import cn.nr19.jian.token.LeiNode
import com.blankj.utilcode.util.ColorUtils
import functions.ValueCallback2

@SuppressLint("SetTextI18n")
class CoderView(context:Context?) : LinearLayout(context) {
    /**
     * codeEdit is the text editor and jianView, inside jianViewScroll, is the block editor;
     * coderToListener tells which is active by codeEdit's visibility.
     */
    lateinit var codeEdit: ETextCodeEditView
    lateinit var jianView: JianERView
    lateinit var jianViewScroll: NestedScrollView
    lateinit var ttType: TextView
    /**
     * Passed to jianView.bindData when the "简" type is picked in block mode.
     */
    var classAttr: LeiNode? = null
    var jianListener: JianContext? = null
    lateinit var e3tool:View
    lateinit var e3tool_click:TextView
    lateinit var e3tool_write:TextView
    /**
     * Gets the builder's type and source in load() before any c_jian2 mapping, so it keeps the
     * original type.
     */
    var nContent: NodeBuilder = NodeBuilder()
    /**
     * Set by load() and called with the edited result only when the complete button is pressed.
     */
    var coderListener: ((NodeBuilder) -> Unit)? = null
    /**
     * True means text mode. Setting it, even to the same value, restyles both tabs, swaps editor
     * visibility and saves the choice, so assigning it reapplies the UI state.
     */
    var e3EditMode2Write = true
        set(value) {
            field = value
            // The active tab gets the select text colour on the back colour; the inactive one gets
            // the plain text colour on back2.
            val cBack = ColorUtils.getColor(R.color.back)
            val cS  = ColorUtils.getColor(R.color.select)
            val cT = ColorUtils.getColor(R.color.text)
            val cB2 = ColorUtils.getColor(R.color.back2)
            if(value){
                e3tool_write.setTextColor(cS)
                e3tool_write.setBackgroundColor(cBack)

                e3tool_click.setTextColor(cT)
                e3tool_click.setBackgroundColor(cB2)

                jianViewScroll.visibility = View.GONE
                codeEdit.visibility = View.VISIBLE
            }
            else {
                e3tool_click.setTextColor(cS)
                e3tool_click.setBackgroundColor(cBack)

                e3tool_write.setTextColor(cT)
                e3tool_write.setBackgroundColor(cB2)

                jianViewScroll.visibility = View.VISIBLE
                codeEdit.visibility = View.GONE
            }
            // Saved under the same key that init reads, so the last chosen mode returns with the
            // next view.
            SetupPrefs.putSetupBoolean("ECodeEditViewE3InputMode2Write",value)
        }

    @JvmField
    var curCodeType: ENode = ENode.c_jian
    /**
     * Records that the caller passed c_jian2, which is edited as c_jian and restored when text
     * mode returns the result.
     */
    var onlyJian:Boolean = false

    init {
        this.isClickable = true
        // The view adds itself as the parent of the inflated layout, so every findViewById below
        // searches that layout.
        View.inflate(context,this.getLayout(),this)

        codeEdit = findViewById(R.id.coder)
        jianView = findViewById(R.id.jianView)
        jianViewScroll = findViewById(R.id.jianViewScroll)
        ttType = findViewById(R.id.ttType)

        findViewById<View>(R.id.btnComplete).setOnClickListener { coderToListener() }
        findViewById<View>(R.id.btnExit).setOnClickListener(DispatchClickListener(this, 23))
        findViewById<View>(R.id.btnType).setOnClickListener { switchTypeDialog() }
        codeEdit.language = CodeLanguage()

        e3tool = findViewById(R.id.e3tool)
        e3tool_write = findViewById(R.id.e3tool_write)
        e3tool_click = findViewById(R.id.e3tool_click)

        // Stays hidden until some other code shows it.
        visibility = View.GONE

        e3tool_write.setOnClickListener {
            e3EditMode2Write = !e3EditMode2Write
            // Block mode shows the text just edited, parsed anew.
            if (!e3EditMode2Write) setJianData(codeEdit.getCodeStr())
        }
        e3tool_click.setOnClickListener {
            e3EditMode2Write = !e3EditMode2Write
            if (!e3EditMode2Write) setJianData(codeEdit.getCodeStr())
        }
        // Must come after all the lookups above, because the setter touches the tab views and both
        // editors and would fail on uninitialised lateinit fields.
        e3EditMode2Write = SetupPrefs.getSetupBoolean("ECodeEditViewE3InputMode2Write",true)
    }

    open fun getLayout(): Int {
        return R.layout.krmk_coder
    }

    /**
     * Lets the block view reach this CoderView and the script host; created once by the first
     * load() call.
     */
    class CoderEditorListener(
        private val host:ScriptHost,
        private val view: CoderView,
    ):JianContext {
        /**
         * Refreshes jianView.nData from what the block view currently holds before returning it,
         * so callers see unsaved block edits.
         */
        override fun buildLeiNode(): LeiNode {
            view.jianView.nData.reData(view.jianView.collectData())
            return view.jianView.nData
        }

        override fun getFilePath(): String {
            // Throws if the host has no core view.
            return host.getCoreView()!!.getFilePath()
        }

        override fun sendNode(s: String, action: NodeParseAction) {
            DialogUtils.showEditDialog("命名","",s,action)
        }

        @Suppress("UNCHECKED_CAST")
        override fun pickFile(x: Float, y: Float, script: String, callback: ValueCallback2<*, *>, blocking: Boolean) {
            host.sendText(x, y, script, callback as ValueCallback2<in String, Unit>)
        }
    }

    /**
     * Binds the block view only on the first call, and later calls reuse that listener. It also
     * sets the type label, then fills the editor that the type and mode select.
     */
    fun load(builder: NodeBuilder, classAttr: LeiNode?, host: ScriptHost, listener: (NodeBuilder) -> Unit) {
        if(jianListener == null){
            jianListener = CoderEditorListener(host,this)
            jianView.bindData(null, jianListener!!, classAttr)
        }

        this.classAttr = classAttr
        nContent.nodeType = builder.nodeType
        nContent.source = builder.source

        codeEdit.setQrListener(host)

        coderListener = listener

        onlyJian = builder.nodeType == c_jian2
        if(onlyJian){
            // This changes the caller's builder, and the label and editor logic below then treat
            // it as c_jian.
            builder.nodeType = c_jian
        }
        when (builder.nodeType) {
            c_jian->ttType.text="简"
            c_js->ttType.text="JS"
            str->ttType.text="文本"
            c_e2->ttType.text="E2"
            c_layout -> ttType.text = "布局"
            else-> ttType.text = "文本"
        }
        curCodeType = builder.nodeType

        if(builder.nodeType == c_jian) {
            // Self-assignment runs the setter again so tab colours and editor visibility match the
            // current mode before content is loaded.
            e3EditMode2Write = e3EditMode2Write
            if(e3EditMode2Write){
                codeEdit.setText(builder.source)
            }
            else setJianData(builder.source)
        } else {
            jianViewScroll.visibility = View.GONE
            codeEdit.visibility = View.VISIBLE
            codeEdit.setText(builder.source)
        }

        // The mode tabs appear only for the "简" label, that is c_jian or a mapped c_jian2.
        e3tool.visibility = if(ttType.text.toString()=="简") View.VISIBLE else View.GONE
    }

    /**
     * Parses the text and adds each resulting node to the block view. On any parse failure it
     * shows an error and puts the text back in the text editor, so no input is lost.
     */
    fun setJianData(d:String){

        ImageUtils.hideKeyboardFromView(codeEdit)

        jianView.addPlusButton()
        try {
            val node = Parser2.Compiler.parse(d,false)

            for (f in node.nodes) {
                // InNode entries are left out of the block view.
                if (f is InNode) continue
                jianView.addNodeAsync(f,-1)
            }
        }
        catch (e:Exception){
            e.printStackTrace()
            // A TokenException carries a position, so JianEval.positionError can point into the
            // source; other exceptions show only their string form.
            if(e is TokenException) {
                DialogUtils.showAlert(
                    JianEval.positionError(
                        e.position,
                        d,
                        e.message ?: "语法错误"
                    )
                )
            }
            else if(e !is TokenException) {
                DialogUtils.showAlert("$e")
            }
            // Falls back to text mode with the unparsed text so the user can fix it.
            e3EditMode2Write = true
            codeEdit.setText(d)
        }
        jianView.postInvalidate()

    }

    private fun coderToListener(){
        var backData:NodeBuilder = NodeBuilder()
        // A visible text editor means text or non-"简" mode; otherwise the block view is the source
        // of the result.
        if(codeEdit.visibility != View.GONE) {
            if (classAttr == null) {
                classAttr = LeiNode()
            }
            // For example, a snippet loaded as c_jian2 and edited as text comes back as c_jian2,
            // not c_jian.
            backData.nodeType = if(onlyJian) c_jian2 else curCodeType
            backData.source = codeEdit.getCodeStr()

        }else {
            // visual (block) editing mode
            backData.nodeType = c_jian
            // Block mode always returns c_jian, serialising the block data with toString.
            backData.source = jianView.nData.toString()
        }
        coderListener?.invoke(backData)
    }

    /**
     * The choice positions 0 to 3 match arr's order; each one sets curCodeType, the label and the
     * visible editor, and hides the mode tabs for all types except "简".
     */
    private fun switchTypeDialog(){
        val arr = arrayOfNulls<String>(4)
        arr[0] = "JS"
        arr[1] = "简"
        arr[2] = "文本"
        arr[3] = "E2"

        DiaUtils.showRadioForView(findViewById(R.id.btnType), {pos-> when(pos){
            0-> {
                jianViewScroll.visibility = View.GONE
                codeEdit.visibility = View.VISIBLE
                ttType.text = "JS"
                e3tool.visibility = View.GONE
                curCodeType = c_js
            }
            1->{
                codeEdit.visibility = View.GONE
                jianViewScroll.visibility = View.VISIBLE

                ttType.text = "简"
                curCodeType = c_jian

                // In text mode the text editor stays in view. Only block mode rebinds the block
                // view, which requires jianListener from an earlier load().
                if(e3EditMode2Write){
                    e3tool.visibility = View.VISIBLE
                    codeEdit.visibility = View.VISIBLE
                    jianViewScroll.visibility = View.GONE
                }
                else {
                    e3tool.visibility = View.VISIBLE
                    jianView.bindData(null, jianListener!!, classAttr )
                }

            }
            2->{
                jianViewScroll.visibility = View.GONE
                codeEdit.visibility = View.VISIBLE
                ttType.text = "文本"
                e3tool.visibility = View.GONE
                curCodeType = str

            }
            3->{
                jianViewScroll.visibility = View.GONE
                codeEdit.visibility = View.VISIBLE
                ttType.text = "E2"
                e3tool.visibility = View.GONE
                curCodeType = c_e2

            }
        } }, *arr.requireNoNulls())
    }

}
