/*
 * Hosts a visual layout editor. A layout script is built into a JianView tree inside contentFrame,
 * each JianView gets a click listener, and edit fields lose focus so that taps select views
 * instead of typing. A floating AttrView panel, which can be dragged and resized, edits the
 * selected view and reports each selection back through its listener into curEditObj. layoutData
 * walks the tree back into script text through dumpViewTree. showCodeEditor shows that text in
 * mCoder and rebuilds the layout from the edited code, which needs the parserLei that an earlier
 * loadLayout stored.
 */
package cn.obsavan.extend.studio.coder.layout

import android.annotation.SuppressLint
import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.view.iterator
import cn.wellalix.widget.elemDebug.ElemDebugClickListener
import cn.wellalix.widget.elemDebug.ElemDebugIndexListener
import cn.wellalix.widget.elemDebug.ElemDebugViewClickListener
import cn.obsavan.apps.AppData
import cn.obsavan.apps.conf.ConfigReader
import cn.obsavan.dkplayer.ButtonClickListener
import cn.obsavan.extend.studio.coder.CodeContent
import cn.obsavan.extend.studio.coder.CoderClickListener
import cn.obsavan.extend.studio.coder.CoderIndexListener
import cn.obsavan.extend.studio.coder.ECodeEditView
import cn.obsavan.extend.studio.searchengine.EditorListener
import cn.obsavan.extend.studio.searchengine.EngineHost
import cn.obsavan.extend.studio.mk.AttrView
import cn.obsavan.extend.studio.mk.CornerTouchListener
import cn.obsavan.extend.studio.mk.MoveGestureListener
import cn.obsavan.extend.studio.mk.MoveTouchListener
import cn.obsavan.extend.studio.mk.ResizeGestureListener
import cn.obsavan.extend.studio.mk.ResizeTouchListener
import cn.obsavan.extend.studio.mk.listener.MkListener
import cn.obsavan.extend.studio.utils.CodeEditPopup
import cn.obsavan.extend.studio.utils.StudioUtils
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.DisplayUtils
import cn.obsavan.utils.TouchMoveHelper
import cn.nr19.jian.Jian
import app.renroto.ScriptUtils
import app.renroto.ScriptLogger as ParserListener
import cn.nr19.jian.`object`.JianLei
import cn.nr19.jian.token.ENode
import cn.nr19.jian.token.LeiNode
import cn.nr19.jian_view.JianView
import cn.nr19.jian_view.view.JianEdit2View
import cn.nr19.jian_view.view.JianEditView
import cn.nr19.jian_view.view.JianScrollView
import kotlin.jvm.internal.Ref
import com.blankj.utilcode.util.ScreenUtils

@SuppressLint("ViewConstructor")
class EvLayoutEditView(context: Context, override var fileData: EngineHost.FileData) : FrameLayout(context),EngineHost{
    val contentFrame: RelativeLayout
    val rootFrame: FrameLayout
    val attrView: AttrView
    /**
     * AttrView gets this listener through editorListener(). Its file id and path are read from
     * fileData on each call, so they follow a reassigned fileData.
     */
    var krListener: EditorListener
    var mCoder: ECodeEditView

    /**
     * No-op listener passed to mCoder by showCodeEditor. It reports no current node and no editor
     * listener, and its edit and read calls do nothing.
     */
    class EmptyMkListener:MkListener{
       override fun currentNode(): LeiNode? {
            return null
        }

      override  fun editText(x: Float, y: Float, callback: (String) -> Unit) {
          editWithDefault(callback, x, y, "")
       }

      override  fun readText(x: Float, y: Float, callback: (String) -> Unit) {

      }
        override fun editAt(callback: Function1<*, *>, x: Float, y: Float, s: String) {
        }

        override fun editWithDefault(callback: Function1<*, *>, x: Float, y: Float, def: String) {
        }
        override fun editorListener(): EditorListener? {
            return null
        }
        override fun editNode(
            content: CodeContent,
            node: LeiNode?,
            callback: (CodeContent) -> Unit
        ) {

        }
    }


    /**
     * The setter only moves the selection mark while showMask is true. It unmarks the old view
     * before marking the new one, and it returns early on the same view so that view's mark is not
     * toggled. With showMask false the value is stored and no view is marked or unmarked.
     */
    var curEditObj : JianView? = null
    set(value) {
        if(showMask){
            if(value == field){
                return
            }
            field?.setEditer2Sel(false)
            field = value
            value?.setEditer2Sel(true)
        }else{
            field = value
        }
    }
    /**
     * Only the curEditObj setter reads this. Changing it does not update a highlight that is
     * already shown.
     */
    var showMask = false
    init {
        // The inflated layout must be added before the findViewById calls below, because
        // frameContent, rootFrame and the buttons are looked up inside it.
        addView(View.inflate(context, R.layout.qr_ev_layout_r,null))
        isClickable = true

        contentFrame = findViewById(R.id.frameContent)
        rootFrame = findViewById(R.id.rootFrame)

        attrView = AttrView(context)
        krListener = object : EditorListener {
            override fun fileId() = fileData.id

            override fun filePath() = fileData.path
            override fun resolveFilePath(path: String): String {
                return StudioUtils.resolvePath(path,filePath())
            }

            override fun bindCodeContent(
                x: Float,
                y: Float,
                content: CodeContent,
                callback: (CodeContent) -> Unit
            ) {
                CodeEditPopup.show(content, x, y, callback, this@EvLayoutEditView)
            }


            override fun openJianObjectDialog(x: Float, y: Float, s: String, callback: Function1<*, *>) {
                EngineHost.EngineHostUtils.openJianObjectDialog(x, y, this@EvLayoutEditView,s, callback, true)
            }

            override fun openJianObjectDialogWithDefault(
                x: Float,
                y: Float,
                defaultValue: String,
                callback: Function1<*, *>,
                z: Boolean,
            ) {
                EngineHost.EngineHostUtils.openJianObjectDialogWithDefault(x, y, this@EvLayoutEditView,defaultValue, callback, z)
            }

            override fun unsupportedNodeEdit(
                content: CodeContent,
                node: LeiNode?,
                callback: (CodeContent) -> Unit
            ) {
                TODO("Not yet implemented")
            }

        }

        // The code editor sits above the inflated layout and stays GONE until showCodeEditor makes
        // it visible.
        mCoder = ECodeEditView(context)
        addView(mCoder)
        mCoder.visibility=GONE
        findViewById<View>(R.id.btnMenu).setOnClickListener(CoderIndexListener(1,this))

        findViewById<View>(R.id.btnMask).setOnClickListener(ElemDebugClickListener(this,2))
        findViewById<View>(R.id.btnCode).setOnClickListener(ElemDebugIndexListener(4,this))


        // The width starts at 80% of the app screen width. A saved size applied further down
        // replaces both dimensions.
        rootFrame.addView(attrView, (ScreenUtils.getAppScreenWidth()*.8).toInt(),
            (AppData.e*.6).toInt()
        )
        // INVISIBLE keeps the panel laid out in rootFrame while hidden. showAttr() makes it
        // visible.
        attrView.visibility = View.INVISIBLE
        TouchMoveHelper(attrView, attrView)

        attrView.listener = object : AttrView.Listener{
            override fun onEditObjSelected(v: JianView) {
                curEditObj = v
            }

            override fun contentFrame(): RelativeLayout {
                return contentFrame
            }

            override fun showAttr() {
                attrView.visibility=View.VISIBLE
            }
            override fun editorListener(): EditorListener {
                return krListener
            }

            // Rebinds the click listener of each top-level JianView in contentFrame, and through
            // bindClickRecursive of their JianView descendants. loadLayout calls this after every
            // load.
            override fun refreshAll() {
                for (i in 0 until contentFrame.childCount) {
                    val v = contentFrame.getChildAt(i)
                    if(v is JianView){
                        bindClickRecursive(v)
                    }
                }
            }
        }

        // rv is rootFrame, because attrView was added there above. The Ref holders are shared
        // mutable cells: the move and resize listeners below receive the same w, h, l, t, mw and
        // mh, so a change made by one listener is seen by the others. mw and mh start at 200dp and
        // 160dp.
        val rv = attrView.parent as ViewGroup
        val px = DisplayUtils.dpToPx(25)
        val offsetX = Ref.IntRef()
        val offsetY = Ref.IntRef()
        val mw = Ref.IntRef()
        mw.element = DisplayUtils.dpToPx(200)
        val mh = Ref.IntRef()
        mh.element = DisplayUtils.dpToPx(160)
        val w = Ref.IntRef()
        val h = Ref.IntRef()
        val l = Ref.FloatRef()
        val t = Ref.FloatRef()
        // 读取保存的属性面板位置与大小
        val conf = ConfigReader(attrView.confKey)
        // The stored integers are used directly as pixel sizes and coordinates. A zero width or
        // height skips the resize step below.
        w.element = conf.getInt("evr_width")
        h.element = conf.getInt("evr_height")
        l.element = conf.getInt("evr_x").toFloat()
        // Keeps the panel inside the parent's width. Example: width 1000, panel 400, saved x 800
        // gives x 600. If the panel is wider than the parent, this goes negative and the next
        // check resets it to 0. While the width is still 0 it is skipped.
        if(l.element + w.element > rv.width && rv.width!=0){
            l.element = (rv.width-w.element).toFloat()
        }
        if(l.element<0){
            l.element = 0f
        }
        attrView.x = l.element
        t.element = conf.getInt("evr_y").toFloat()
        if(t.element + h.element > rv.height && rv.height!=0){
            t.element = (rv.height-h.element).toFloat()
        }
        if(t.element<0){
            t.element = 0f
        }
        attrView.y = t.element
        // The size is applied only when both saved dimensions are non-zero. It is trimmed so the
        // panel ends at the parent's edge. Example: parent width 1000, x 700 and saved width 400
        // give width 300.
        if(w.element!=0 && h.element!=0){
            if(w.element + l.element > rv.width && rv.width!=0){
                w.element = (rv.width - l.element).toInt()
            }
            if(h.element + t.element > rv.height && rv.height!=0){
                h.element = (rv.height - t.element).toInt()
            }
            attrView.layoutParams.width = w.element
            attrView.layoutParams.height = h.element
            rv.updateViewLayout(attrView,attrView.layoutParams)
        }

        // Dragging the header moves the panel through this detector. It shares its Ref cells with
        // the resize detector.
        val detector = GestureDetector(attrView.context, MoveGestureListener(
            offsetX,
            offsetY,
            attrView,
            mw,
            mh,
            w,
            h,
            rv
        ))
        attrView.headerView.setOnTouchListener( MoveTouchListener(
            attrView, detector, w, h
        ))
        // This one flag is shared by the resize gesture listener, the corner touch listener and
        // the corner button's touch listener.
        val close = Ref.BooleanRef()
        val btnEv2: ImageView = attrView.findViewById(R.id.btnEv2)
        val chg = GestureDetector(
            attrView.context, ResizeGestureListener(
                close,
                attrView,
                rv,
                w,
                h,
                btnEv2,
                l,
                px,
                t,
                mh,
                mw
            )
        )
        attrView.cornerView.setOnTouchListener(
            ResizeTouchListener(close, attrView, chg, l, t)
        )
        attrView.cornerButton.setOnClickListener(ButtonClickListener(1, attrView))
        attrView.cornerButton.setOnTouchListener(
            CornerTouchListener(
                close, chg
            )
        )

    }
    override fun clear() {
    }


    override fun editText(x: Float, y: Float, callback: (String) -> Unit) {
        EngineHost.EngineHostUtils.editText(x, y, this, callback)
    }

    override fun resolvePath(s: String): String {
        return EngineHost.EngineHostUtils.resolvePath(this, s)
    }

    override fun filePath(): String {
        return fileData.path
    }

    /**
     * Records where each gesture starts, in this view's coordinates, before normal dispatch. downx
     * and downy are written only here and keep the last ACTION_DOWN position. A null event leaves
     * them unchanged.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if(ev?.action == MotionEvent.ACTION_DOWN){
            downx = ev.x
            downy = ev.y
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Walks the tree depth-first. Each JianView found becomes curEditObj in turn, so with showMask
     * on the highlight passes through them and ends on the last view visited. A JianView that is
     * also a ViewGroup is both processed and descended into.
     */
    fun setAllOnlyRead(root: ViewGroup?) {
        if(root != null){
            for (it in root) {
                if(it is JianView){
                    curEditObj = it
                    setOnlyRead(it)
                }
                if(it is ViewGroup){
                    setAllOnlyRead(it)
                }
            }
        }
    }

    /**
     * 装载布局
     * @param layout 布局内容
     */
    fun loadLayout(layout: String, e3Data: JianLei, context: ParserListener?){
        // An empty layout string is swapped for a fixed default layout expression and loaded by a
        // recursive call, so the steps below run once, with that text. The old views are removed
        // first.
        jianContext=context
        contentFrame.removeAllViews()
        parserLei = e3Data
        if(layout.isEmpty()){
            loadLayout("线性面板.高度(-1).宽度(-1)",e3Data,context)
            return
        }
        // If createView returns null, contentFrame stays empty, but the read-only setup and the
        // rebinding below still run. A non-null result is used both as a View and as a JianView:
        // it gets a click listener, is bound to attrView and is then refreshed.
        val v = Jian.createView(layout,e3Data,context,true)
        if(v!=null){
            val view = v as View
            view.setOnClickListener(CoderClickListener(this,2))
            contentFrame.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            with(v as JianView){
                attrView.bindEditView(this)
                刷新视图()
            }
        }
        // This runs after the attrView binding, so curEditObj ends on the last JianView of the new
        // tree. refreshAll then replaces the root's CoderClickListener set above with the per-view
        // listener from bindClickRecursive.
        setAllOnlyRead(contentFrame)
        attrView.listener.refreshAll()
    }
    /**
     * The walk only descends through children that are JianViews, so a JianView nested inside a
     * plain ViewGroup is not reached.
     */
    fun bindClickRecursive(view : JianView){
        (view as View).setOnClickListener(ElemDebugViewClickListener(this,view,1))
        if(view is ViewGroup){
            for (it in view) {
                if(it is JianView){
                    bindClickRecursive(it)
                }
            }
        }
    }
    /**
     * loadLayout stores both values. showCodeEditor reuses them to reload edited code, so a layout
     * must have been loaded first.
     */
    var parserLei: JianLei? = null
    var jianContext: ParserListener? = null
    var downx = 0f
    var downy = 0f

    //获得布局配置信息
    val  layoutData:String
        get() {
            // Joins the dump of each top-level JianView. Each dump begins with a newline, so a
            // non-empty result starts with one and an empty frame gives an empty string.
            var res = ""
            for (i in 0 until contentFrame.childCount) {
                val it = contentFrame.getChildAt(i)
                if(it is JianView){
                    res+=dumpViewTree(0,it)
                }
            }
            return res
        }

    companion object{
        @JvmField
        val DEFAULT_VALUE = 0

        /**
         * Writes one line per view: a newline, one '>' per depth level, the typeName, then
         * .key(value) for each non-empty attribute key. Strings are quoted and escaped by
         * ScriptUtils, and other values use their string form, so null becomes null. Example:
         * depth 2, type T, a="x", b=5 gives a newline then >>T.a("x").b(5). Children follow at
         * depth plus one, and children that are not JianViews are skipped.
         */
        fun dumpViewTree(index:Int,view: JianView) : String{
            var res = ""
                res+="\n"
                var tmp = index
                while (tmp>0){
                    res+=">"
                    tmp--
                }
                res+=view.typeName


            view.ev.attrs.keys.forEach {
                if(it.isEmpty()){
                    return@forEach
                }
                if(it.isNotEmpty()){
                    res+="."+it+"("
                    val tmpValue = view.ev.attrs.get(it)
                    if(tmpValue is String){
                        res+="\""+ScriptUtils.escape(tmpValue)+"\""
                    }else{
                        res+=tmpValue
                    }
                    res+=")"
                }
            }

            // The JianScrollView branch comes first, so such a view is dumped from the children of
            // its root even if it is also a ViewGroup.
            when(view){
                is JianScrollView -> {
                    val root = view.root
                    for (i in 0 until root.childCount) {
                        val it = root.getChildAt(i)
                        if(it is JianView){
                            res+= dumpViewTree(index+1,it)
                        }
                    }
                }
                is ViewGroup ->{
                    for (i in 0 until view.childCount) {
                        val it = view.getChildAt(i)
                        if(it is JianView){
                            res+= dumpViewTree(index+1,it)
                        }
                    }
                }
            }

            return res
        }

        /**
         * 显示代码编辑器，编辑当前布局的代码
         */

        @JvmStatic
        fun showCodeEditor(e3v_: EvLayoutEditView) {

            // 获取当前布局数据
            val layout = e3v_.layoutData

            // The callback reloads the edited text with the parserLei and jianContext from the
            // last loadLayout, which rebuilds contentFrame from scratch.
            e3v_.mCoder.visibility=View.VISIBLE
            e3v_.mCoder.bindContent(
                CodeContent(ENode.c_layout, layout),
                EmptyMkListener(),
                null
            ){code ->
                // 按编辑后的代码重新装载布局
                e3v_.loadLayout(code.content, e3v_.parserLei!!,e3v_.jianContext)
            }
        }
    }
     /**
      * Turns off the cursor and focus so a tap does not start text input. For JianEdit2View this
      * is done on its inner mText, and other JianView types are left unchanged.
      */
     fun setOnlyRead(v: JianView) {
        if (v is JianEditView){
            v.setCursorVisible(false)
            v.setFocusable(false)
            v.setFocusableInTouchMode(false)
        }else if (v is JianEdit2View){
            v.mText.setCursorVisible(false)
            v.mText.setFocusable(false)
            v.mText.setFocusableInTouchMode(false)
        }
    }

    /**
     * Passes the path on to attrView. This view keeps no copy of it.
     */
    fun setPath(path:String){
        attrView.setPath(path)
    }

}
