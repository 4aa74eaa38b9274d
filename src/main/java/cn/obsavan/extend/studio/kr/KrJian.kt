/*
 * Hosts a visual editor for one Jian file inside a FrameLayout: a JianERView wrapped in a
 * NestedScrollView, with an ECodeEditView overlay that stays hidden until a code edit is
 * requested. During construction it parses the text read from getDiImport() with JianParser inside
 * App.runOnUi, adds the parsed nodes to the view, and moves any InNode to the front. Parse
 * TokenExceptions are reported through parserErrorCallback. krListener and mkListener route
 * editing requests between the view, the overlay and KrMkFunEditUtils. save writes the view's
 * current tree back to getFilePath().
 */
package cn.obsavan.extend.studio.kr

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout

import androidx.core.widget.NestedScrollView

import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.extend.studio.coder.ECode
import cn.obsavan.extend.studio.coder.ECodeEditView
import cn.obsavan.extend.studio.coder.editor.jianr.JianEditViewContext
import cn.obsavan.extend.studio.coder.editor.jianr.view.JianERView
import cn.obsavan.extend.studio.mk.listener.MkListener
import cn.obsavan.extend.studio.utils.KrMkFunEditUtils
import cn.obsavan.extend.studio.utils.ParTypeUtils
import cn.nr19.jian.exception.TokenException
import cn.nr19.jian.token.ENode
import cn.nr19.jian.token.IMPORT
import cn.nr19.jian.token.InNode
import cn.nr19.jian.token.LeiNode
import cn.nr19.jian.token.PN

import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.KeyboardUtils

import j2.JianParser

@SuppressLint("ViewConstructor")
class KrJian(context: Context,
             override var fileData: KR.FileData,
             val parserErrorCallback: (str: String) -> Unit
) : FrameLayout(context),
    KR {

    /**
     * Height recorded by onMeasure; while it is 0, onMeasure always measures normally.
     */
    var curHeight = 0

    var jianView: JianERView =  JianERView(context,null)

    /**
     * Overlay added after the scroll view, so it is drawn on top of the editor.
     */
    var mCoder: ECodeEditView = ECodeEditView(context)

    override fun getFilePath(): String {
        return fileData.path
    }

    override fun requestInput(x: Float, y: Float, callback: (str: String) -> Unit) {
        super.requestInput(x,y,callback)
    }

    override fun convertText(text: String): String {
        return super.convertText(text)
    }

    override fun save() {
        // Serialises the in-memory LeiNode with toStr(0) and overwrites the file, so unsaved view
        // edits are what gets written, not the text originally read.
        FileIOUtils.writeFileFromString(getFilePath(),jianView.getLeiNode().toStr(0))
    }

    var listener: JianEditViewContext? = null
    /**
     * KrContext returned by KrJianListener.getKrContext; apart from showCodeEditor, each method
     * forwards to this KrJian or to fileData.
     */
    val krListener: KrContext = object : KrContext{
        override fun showCodeEditor(
            def: ECode, node: LeiNode?,
            callback: (code: ECode) -> Unit
        ) {

            // Made visible before show so the overlay is already on screen when the editor fills
            // it.
            mCoder.visibility = View.VISIBLE
            mCoder.show(def,node,mkListener,callback)

        }

        override fun editCode(
            x: Float, y: Float, def: ECode,
            callback: (code: ECode) -> Unit) {
            KrMkFunEditUtils.editCode(x,y,this@KrJian,def,callback)
        }

        override fun resolveText(text: String): String {
            return this@KrJian.resolveText(text)
        }

        override fun editString(x: Float, y: Float, def: String, tag: Boolean, callback: (str: String)->Unit) {

            this@KrJian.editString(x,y,def,tag,callback)
        }

        override fun editText(x: Float, y: Float, flag: Boolean, def: String, callback: (str: String)->Unit) {
            this@KrJian.editText(x,y,flag,def,callback)
        }

        override fun getId(): Long {
            return fileData.id
        }

        override fun getFilePath(): String {
            return fileData.path
        }
    }
    /**
     * Initialised after krListener and before the init block, which uses it inside
     * showStringEditView.
     */
    val mkListener: MkListener = KrJianListener(this)

    init {

        jianView.mainClass = true
        val scrollView = NestedScrollView(context)
        scrollView.addView(jianView)
        addView(scrollView)

        addView(mCoder)
        // Clickable, so touches on the overlay do not fall through to the editor underneath.
        mCoder.isClickable=true
        mCoder.visibility = View.GONE

        // Built once from the library's par types; getRootNode adds these same IMPORT objects to
        // every node it creates.
        val iList = ArrayList<IMPORT>()
        for (item in ParTypeUtils.getLib().getParTypes()) {
            iList.add(IMPORT(item.name))
        }

        listener = object : JianEditViewContext {
            override fun showStringEditView(msg: String, cb: (str: String) -> Unit) {
                // Only a c_jian result reaches cb; any other type shows a message and cb is never
                // called.
                mkListener.editCode(ECode(ENode.c_jian,msg), null) {
                    if (it.type != ENode.c_jian) {
                        DiaUtils.showMessage("仅支持E3参数")
                        return@editCode
                    }
                    cb(it.value)
                }
            }

            override fun editString(x: Float, y: Float, def: String, tag: Boolean, callback: (str: String) -> Unit) {
                this@KrJian.editString(x,y,def,tag,callback)
            }

            override fun getText(): String {
                // Returns the file path, not the file's contents.
                return krListener.getFilePath()
            }

            override fun getRootNode(): LeiNode {
                // A fresh node is built on each call, so the imports are added exactly once per
                // returned node.
                val node = jianView.createLeiNode()
                for (v in iList) {
                    node.imports.add(v)
                }
                return node
            }
        }

        // Runs before the parsed nodes are added, so the view starts with an empty LeiNode.
        jianView.setup(null, listener!!,LeiNode())

        App.runOnUi {

            var inNode: InNode? = null

            try {
                val di = FileIOUtils.readFile2String(getDiImport())
                val m = JianParser.parse(di,true)
                // The last InNode wins, PN nodes are dropped, and all other nodes are appended in
                // order; e.g. [PN, A, InNode, B] gives A, B, and the InNode is then inserted at 0,
                // giving InNode, A, B.
                for (item in m.nodes) {
                    if (item is InNode) {
                        inNode = item
                    } else if (item !is PN) {
                        jianView.addNode(item)
                    }
                }
            }catch (e: TokenException){
                // A parse failure skips the loop, so no parsed nodes are added and inNode stays
                // null.
                e.printStackTrace()
                parserErrorCallback(e.toString())
            }

            inNode?.let {
                //InNode 插入到首位
                jianView.insertNode(0,it)
                jianView.setInNode(it)
            }

        }
    }

    var init = true

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        // Once curHeight is set and the view has a height, a pass is skipped when the height is
        // unchanged or the soft keyboard is showing, so the keyboard does not shrink the editor.
        val height = MeasureSpec.getSize(heightMeasureSpec)
        if (curHeight == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        } else if (this.height != 0) {
            //高度不变
            if (curHeight == height) return
            //软键盘弹出时，不重新布置
            if (KeyboardUtils.isSoftInputVisible(App.instance.activity!!)) {
                return
            }

            // Only reached when the height has changed with no keyboard up; recording it lets the
            // next identical pass return early.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)

            curHeight = height
        }

    }

}
