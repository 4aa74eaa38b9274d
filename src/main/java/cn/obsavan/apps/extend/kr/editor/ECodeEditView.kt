/*
 * A LinearLayout code editor that shows a text editor (codeEdit) or a node view (JianView inside
 * jianViewScroll) for the same content. bindContent loads an EditContent, sets the type label and
 * curCodeType, and picks which view is visible. The e3EditMode2Write setter recolours the write
 * and click tool buttons, swaps the two views and saves the choice. onTypeClick lets the user
 * change type through a menu and converts the content between node and text form. Shared state
 * such as curCodeType, onlyJian, nContent and coderListener ties these together.
 */
package cn.obsavan.apps.extend.kr.editor

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import cn.wellalix.widget.elemDebug.CompleteClickListener
import cn.wellalix.widget.elemDebug.TextClickListener
import cn.wellalix.widget.elemDebug.TypeClickListener
import cn.obsavan.apps.App
import app.settings.SetupPrefs
import cn.obsavan.apps.extend.kr.editor.jian.JianEditViewContext
import cn.obsavan.apps.extend.kr.editor.jian.jianview.JianView
import cn.obsavan.apps.extend.mk.CodeListener
import cn.obsavan.apps.utils.DiaUtils
import app.files.CommonUtils
import cn.obsavan.mbrowser.R
import classinfo.ClassInfo
import codelang.CodeLanguage
import jiandata.JianDataParser
import jiannode.JianSpacer

@SuppressLint("SetTextI18n")
open class ECodeEditView(context: Context?): LinearLayout(context) {

    lateinit var codeEdit: ETextCodeEditView
    lateinit var jianView: JianView
    lateinit var jianViewScroll: NestedScrollView
    lateinit var ttType: TextView

    lateinit var e3tool: View
    lateinit var e3tool_write: TextView
    lateinit var e3tool_click: TextView
    /**
     * Every assignment runs the setter's side effects, so assigning the property to itself (as
     * bindContent and onTypeClick do) reapplies colours and visibility. For example, true shows
     * codeEdit and hides jianViewScroll, and the value is persisted to SetupPrefs.
     */
    var e3EditMode2Write = true
    set(value) {
        field = value

        val app = App.Companion
        val btClr = app.color(R.color.back)
        val prClor = app.color(R.color.select)
        val textCor = app.color(R.color.text)
        val back2Clr = app.color(R.color.back2)

        if(value) {
            e3tool_write.setTextColor(prClor)
            e3tool_write.setBackgroundColor(btClr)
            e3tool_click.setTextColor(textCor)
            e3tool_click.setBackgroundColor(back2Clr)

            jianViewScroll.visibility = GONE
            codeEdit.visibility = VISIBLE
        }else {
            e3tool_click.setTextColor(prClor)
            e3tool_click.setBackgroundColor(btClr)
            e3tool_write.setTextColor(textCor)
            e3tool_write.setBackgroundColor(back2Clr)

            jianViewScroll.visibility = VISIBLE
            codeEdit.visibility = GONE
        }
        SetupPrefs.putSetupBoolean("ECodeEditViewE3InputMode2Write",value)
    }

    /**
     * This is read during init before any findViewById call, so a subclass's layout must contain
     * all the same ids.
     */
    open val layout: Int
        get() = R.layout.krmk_coder
    init {
        isClickable = true
        View.inflate(context,layout,this)

        codeEdit = findViewById(R.id.coder)
        codeEdit.language = CodeLanguage()

        jianView = findViewById(R.id.jianView)
        jianViewScroll = findViewById(R.id.jianViewScroll)
        ttType = findViewById(R.id.ttType)

        findViewById<View>(R.id.btnComplete).setOnClickListener(CompleteClickListener(this,1))
        findViewById<View>(R.id.btnExit).setOnClickListener(TextClickListener(this,1))
        findViewById<View>(R.id.btnType).setOnClickListener(TypeClickListener(this,1))

        e3tool = findViewById(R.id.e3tool)
        e3tool_write = findViewById(R.id.e3tool_write)
        e3tool_click = findViewById(R.id.e3tool_click)
        // The editor starts hidden.
        visibility = GONE
        e3tool_write.setOnClickListener(InputClickListener(this,0))
        e3tool_click.setOnClickListener(E3ClickListener(this,0))

        // This must stay after the findViewById calls, because the setter it triggers touches
        // e3tool_write, e3tool_click, jianViewScroll and codeEdit.
        e3EditMode2Write = SetupPrefs.getSetupBoolean("ECodeEditViewE3InputMode2Write",true)
    }

    fun updateE3Toolbar() {
        // The tool strip is shown only while the type label reads 简, which is the label used for
        // type 5.
        e3tool.visibility = if(ttType.text.toString() == "简") VISIBLE else GONE
    }


    var jianListener: JianEditViewContext? = null
    private var curCodeListener: CodeListener? = null
    var classAttr: ClassInfo? = null

    var onlyJian = false

    fun bindContent(data: EditContent, attr: ClassInfo?, listener: CodeListener, callback: (EditContent) -> Unit) {
        // Built and bound only once; entryName and onInput use the listener from the latest
        // bindContent call.
        curCodeListener = listener
        // jianView.bind runs only on the first bindContent, with that call's attr; later attr
        // values reach only classAttr.
        if(jianListener == null) {
            jianListener = object : JianEditViewContext {
                override fun entryName(): String {
                    return curCodeListener!!.getKrInfo()!!.getName()

                }

                override fun classInfo(): ClassInfo {
                    return jianView.getClassInfo()


                }

                override fun onInput(x: Float, y: Float, s: String, flag: Boolean, l: (String) -> Unit) {
                    curCodeListener!!.onInput(x,y,s,l)
                }

                override fun promptName(str: String, l: (String) -> Unit) {
                    DiaUtils.showInput(App.getString2(R.string.命名),"",str,l)
                }

            }
            jianView.bind(null,jianListener!!, attr )
        }

        classAttr = attr

        // nContent is copied before the -1 remap below, so block-only content keeps type -1 in
        // nContent while data.type becomes 5.
        nContent.type = data.type
        nContent.content = data.content

        codeEdit.setQrListener(listener)

        coderListener = callback

        // Type -1 marks content that may only be edited as nodes; it is treated as type 5 from
        // here on, and onTypeClick refuses to change it.
        onlyJian = data.type == -1
        if(onlyJian) data.type = 5


        curCodeType = 0 + data.type
        // An unlisted type leaves the label from the previous bind.
        when(data.type) {
            0 -> ttType.text = "文本"
            5 -> ttType.text = "简"
            6 -> ttType.text = "JS"
            12 -> ttType.text = "E2"
            13 -> ttType.text = "布局"
            else -> {}
        }

        if(data.type == 5) {
            // The self-assignment re-runs the setter, so visibility matches the saved mode. Nodes
            // are loaded when the mode is false, raw text when it is true.
            e3EditMode2Write = e3EditMode2Write
            if(!e3EditMode2Write) {
                setJianData(data.content)
            }else codeEdit.setText(data.content)
        } else {
            // Non-node types force the text editor without changing the saved mode.
            jianViewScroll.visibility = GONE
            codeEdit.visibility = VISIBLE
            codeEdit.setText(data.content)
        }

        updateE3Toolbar()
    }

    /**
     * The view is cleared on the calling thread and the source is parsed on a background thread.
     * Nodes are then added on the UI thread, with JianSpacer nodes skipped; a null root or node
     * list adds nothing.
     */
    fun setJianData(value: String) {
        CommonUtils.toggleKeyboard(codeEdit, true)
        jianView.clear()
        App.runOnNormalThread {
            val root = JianDataParser().parse(value)
            App.runOnUi {
                root?.nodes?.let {
                    for (n in it) {
                        if (n !is JianSpacer)
                            jianView.addNode(n)
                    }
                }
                jianView.postInvalidate()
            }
        }
    }



    var nContent = EditContent()

    var coderListener: ((EditContent) -> Unit) ?= null
    /**
     * Defaults to 0, the plain-text type.
     */
    var curCodeType = DEFAULT_TYPE

    companion object {
        const val DEFAULT_TYPE = 0

        @JvmStatic
        fun onTypeClick(e: ECodeEditView, it: View) {
            // Block-only content and type 13 (the layout label) cannot switch type.
            if(e.onlyJian || e.curCodeType == 13) {
                App.toast("当前操作仅支持简(E3)脚本哦！")
                return
            }

            val arr = listOf("简","E2","JS",App.getString2(R.string.文本))
            // This list is index-aligned with arr: picking i = 1 sets the label E2 and curCodeType
            // 12.
            val arrType = listOf(5, 12, 6, DEFAULT_TYPE)

            DiaUtils.showListMenu(
                it.getX(),
                it.getY(),
                { i -> run {
                    e.ttType.text = arr[i]

                    e.curCodeType = arrType[i]

                    e.updateE3Toolbar()
                    if(i > 0) {
                        // If the node view is showing, it is serialised with buildJian().toStr(0)
                        // into codeEdit before being hidden, so node edits carry over into the
                        // text.
                        if(e.jianViewScroll.visibility == VISIBLE)
                            e.codeEdit.setText(e.jianView.buildJian().toStr(0))
                        e.jianViewScroll.visibility = GONE
                        e.codeEdit.visibility = VISIBLE
                    } else {
                        // Choosing 简 serialises the nodes to text only when in write mode with
                        // nodes still visible; otherwise the current text is parsed into nodes.
                        // The self-assignment that follows then restores the view matching the
                        // mode.
                        if(e.e3EditMode2Write && e.jianViewScroll.visibility == VISIBLE) {
                            e.codeEdit.setText(e.jianView.buildJian().toStr(0))
                        } else
                            e.setJianData(e.codeEdit.text)

                        e.e3EditMode2Write = e.e3EditMode2Write

                    }
                } },
                *arr.toTypedArray()
            )

        }
    }
}
