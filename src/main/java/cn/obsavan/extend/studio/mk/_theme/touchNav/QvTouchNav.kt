/*
 * Turns a vertical drag into a choice among up to five action slots, and runs the chosen slot's
 * stored action. onInit reads the 属性 and 数据 nodes from mkv, inflates one of five layouts chosen by
 * 样式, sizes it, fills icons v1..v5 and stores each entry's action in funs by slot. Each touch
 * position goes to move: once the drag passes 25dp the view is shown, then sel is picked from the
 * horizontal region and drag distance. Setting sel toggles the v1x..v5x markers, and open runs the
 * action for a slot.
 */
package cn.obsavan.extend.studio.mk._theme.touchNav

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import app.files.CommonUtils
import app.files.ViewHelper
import cn.obsavan.apps.AppData
import cn.obsavan.apps.utils.Widget
import cn.obsavan.extend.studio.mk.MKV
import cn.obsavan.extend.studio.mk.VarResolver
import cn.obsavan.mbrowser.R
import cn.nr19.jian.`object`.JianViewObject
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian.`object`.annotation.JianEvent
import cn.nr19.jian.`object`.annotation.JianFun
import cn.nr19.jian.`object`.annotation.JianParName
import cn.nr19.jian.`object`.annotation.JianVar
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.Node
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.abs

@SuppressLint("ViewConstructor")
class QvTouchNav(context: Context, override val mkv: VarResolver): FrameLayout(context), MKV {
    /**
     * Set only in onInit, so move and show must not be called before onInit has inflated it.
     */
    lateinit var mRoot: View

    /**
     * In pixels after onInit, or -1 when 宽度 is absent.
     */
    var rootWidth = 0
    // 宽度等分为 10 份，用于判断手势所在区域
    private var xblock = 0
    override var ev: JianViewObjectData = JianViewObjectData()

    init {
        // Placeholder so move has region bounds before onInit; onInit recomputes it.
        xblock = AppData.statusBarHeight/10
    }

    override val typeName: String
        get() = "手势导航模块"

    /**
     * 0 hides every marker. Values 1..5 show only the matching v1x..v5x, because all markers are
     * hidden first. Markers missing from the chosen layout are skipped.
     */
    var sel: Int = 0
        set(value) {
            field = value

            v(R.id.v1x)?.apply {
                this.visibility = View.GONE
            }
            v(R.id.v2x)?.apply {
                this.visibility = View.GONE
            }
            v(R.id.v3x)?.apply {
                this.visibility = View.GONE
            }
            v(R.id.v4x)?.apply {
                this.visibility = View.GONE
            }
            v(R.id.v5x)?.apply {
                this.visibility = View.GONE
            }
            when(value){
                1->{
                    v(R.id.v1x)?.apply {
                        this.visibility = View.VISIBLE
                    }
                }
                2->{
                    v(R.id.v2x)?.apply {
                        this.visibility = View.VISIBLE
                    }
                }
                3->{
                    v(R.id.v3x)?.apply {
                        this.visibility = View.VISIBLE
                    }
                }
                4->{
                    v(R.id.v4x)?.apply {
                        this.visibility = View.VISIBLE
                    }
                }
                5->{
                    v(R.id.v5x)?.apply {
                        this.visibility = View.VISIBLE
                    }
                }

            }
        }
    private var bindBtn: View? = null
    /**
     * Holds the view that show centers the panel on.
     */
    fun bindBtnView(btnView: View){
        bindBtn = btnView
    }
    /**
     * Unlike bindBtnView, this accepts null, which makes show leave the panel where it is.
     */
    fun setBindBtn(btn: View?){
        bindBtn = btn
    }

    fun getBindBtn(): View? {
        return bindBtn
    }

    fun v(id: Int): View? {
        return findViewById(id)
    }

    fun move(motionEvent: MotionEvent,startY: Float){
        // x is measured from mRoot's left screen edge, so the xblock regions are relative to the
        // panel and not the screen. y is the drag distance from startY.
        val x = (motionEvent.rawX - ViewHelper.getScreenX(mRoot))
        val y = motionEvent.y+startY
        // The panel appears only after the finger has travelled 25dp in either direction, and
        // selection is skipped until then.
        if(!isShow()){
            val s= CommonUtils.dpToPx(25)
            if(abs(y)> s){
                show()
            }
        }
        if(!isShow()){
            return
        }
        // Only the size of the drag counts, so dragging up or down gives the same result.
        val v = abs(y)

        when(type){
            "A1"->{
                if(v> CommonUtils.dpToPx(40)){
                    sel = 1
                }else{
                    sel = 0
                }
            }
            "R2"->{
                // Right of 6 blocks needs just 10dp of travel; the middle needs 40dp. A finger
                // exactly on a block boundary fails both strict tests and gives 0.
                if(x>xblock*6 && v> CommonUtils.dpToPx(10)){
                    sel = 2
                }else if(x>xblock*4 && x<xblock*6 && v> CommonUtils.dpToPx(40)){
                    sel = 1
                }else{
                    sel = 0
                }
            }
            "L2"->{

                // Mirror of R2: the short-travel slot is left of 4 blocks.
                if(x<xblock*4 && v> CommonUtils.dpToPx(10)){
                    sel =2
                }else if(x>xblock*4 && x<xblock*6 && v> CommonUtils.dpToPx(40)){
                    sel = 1
                }else{
                    sel = 0
                }
            }
            "A3"->{
                // Left gives 2, middle gives 1 and right gives 3. The side slots need 10dp of
                // travel and the middle needs 40dp.
                if(x<xblock*4 && v>CommonUtils.dpToPx(10)){
                    sel =2
                }else if(x>xblock*4 && x<xblock*6 && v> CommonUtils.dpToPx(40)){
                    sel = 1
                }else if(x>xblock*6 && v> CommonUtils.dpToPx(10)){
                    sel = 3
                }else{
                    sel = 0
                }
            }
            "A5"->{
                // The order of the checks decides the overlapping regions. With xblock 36, x=50
                // with a 30dp drag gives 4. The same x with a 60dp drag fails the under-55dp test
                // and falls through to 2, because 50 is not above 72. Right of 7 blocks works the
                // same way and gives 5.
                if(x>xblock*4 && x<xblock*6 && v> CommonUtils.dpToPx(40)){
                    sel = 1
                }else if(x<xblock*3 && v> CommonUtils.dpToPx(10) && v<CommonUtils.dpToPx(55)){
                    sel =4
                }else if(x>xblock*2 && x<xblock*4 && v> CommonUtils.dpToPx(40)){
                    sel = 2
                }
                else if(x>xblock*6 && x<xblock*9 && v> CommonUtils.dpToPx(40)){
                    sel =3
                }else if(x>xblock*7 && v> CommonUtils.dpToPx(10) && v<CommonUtils.dpToPx(55)){
                    sel =5
                }else{
                    sel = 0
                }

            }
            else ->{
                // Any other style, including the empty default, has one slot, which needs 40dp of
                // travel.
                sel = if(v> CommonUtils.dpToPx(40)) 1 else 0
            }
        }
    }
    var type: String = ""
    /**
     * Keyed by slot number 1..5, the same numbering as sel and the v$i icon ids.
     */
    val funs = HashMap<Int, Node>()
    override suspend fun onInit(isReload: Boolean) {
        withContext(Dispatchers.Main) {
            // If 属性 is missing, the method returns before inflating a layout or adding anything.
            // A missing 样式 (the editor leaves an unpicked one out) gets the A1 layout.
            val node = mkv.node.getEONObj("属性") ?: return@withContext
            type = node.getStr("样式") ?: ""
            when(type){
                "A3"->{
                    mRoot = View.inflate(context, R.layout.kz_mk_nav2_a3, null)
                }
                "A5"->{
                    mRoot = View.inflate(context, R.layout.kz_mk_nav2_a5, null)
                }
                "R2"->{
                    mRoot = View.inflate(context, R.layout.kz_mk_nav2_r2, null)
                }
                "L2"->{
                    mRoot = View.inflate(context, R.layout.kz_mk_nav2_l2, null)
                }
                else ->{
                    mRoot = View.inflate(context, R.layout.kz_mk_nav2_a1, null)
                }

            }
            // With 宽度 absent, width stays -1, which equals MATCH_PARENT, so the panel fills the
            // parent width and is centered horizontally.
            rootWidth = node.int_("宽度",-1)
            if(rootWidth != -1 ){
                rootWidth = CommonUtils.dpToPx(rootWidth)
                xblock = rootWidth/10
            }else{
                xblock = AppData.statusBarHeight/10
            }
            // addView has to come before reading layoutParams: a view inflated with a null root
            // has none until the FrameLayout gives it defaults, and those are FrameLayout params,
            // which is why the cast below succeeds.
            addView(mRoot)
            mRoot.layoutParams.apply {
                this as LayoutParams
                if(rootWidth == -1){
                    gravity = Gravity.CENTER_HORIZONTAL
                }
                width = rootWidth
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            // Counts every entry, so an entry that is not an EONNode still takes up a slot number.
            // Reading stops at the sixth entry.
            var i = 0
            mkv.node.getArrayObj("数据")?.let { a->
                for(item in a.datas){
                    i++
                    // 最多 5 项
                    if(i>5){
                        return@withContext
                    }
                    if(item is EONNode){
                        // The icon view is found by its resource name v1..v5 at run time, so a
                        // layout without that id leaves the entry without an icon.
                        findViewById<ImageView>(  context.resources.getIdentifier(
                               "v$i",
                                "id",
                                context.packageName
                            ))
                            ?.apply {
                            this.let {
                                Widget.setImageView(context,it,item.str("图标","img:zhuye"),true)
                                // The icon is square, 15dp when 图标大小 is absent.
                                val size = item.int_("图标大小",15)
                                it.layoutParams.width = CommonUtils.dpToPx(size)
                                it.layoutParams.height = CommonUtils.dpToPx(size)
                            }

                        }
                        // 操作 takes priority over 功能. Entries with neither add no action; each action
                        // is kept under its entry's position, the slot its icon shows in.
                        val f = item.get("操作")?: item.get("功能") ?: continue
                        funs[i] = f
                    }
                }
            }
            requestLayout()
        }

    }

    /**
     * pos is 1-based, matching sel. A slot with no action does nothing.
     */
    fun open(pos: Int){
        funs[pos]?.let {
            runTask(it)
        }
    }

    /**
     * The panel is moved only when both an explicit width and a bound button exist; otherwise it
     * is just made visible where it already is.
     */
    private fun show(){
        if(rootWidth>0){
            val btn = bindBtn
            if(btn != null){
                val left: Float = ViewHelper.getScreenX(btn).toFloat()
                // Centers the panel on the button. A button at screen x 500 that is 100 wide, with
                // rootWidth 400, gives 500+50-200 = 350.
                val x = left+(btn.width/2)-(rootWidth/2)

                mRoot.x = x
                visibility = VISIBLE
                return
            }
        }

        visibility = VISIBLE
    }

    /**
     * This and the following overrides only forward to the inherited MKV implementation.
     */
    @JianFun
    override fun 刷新视图(): Boolean {
        return super.刷新视图()
    }

    @JianFun
    override fun 刷新视图(@JianParName(name = "是否刷新子视图") re: Boolean) {
        super.刷新视图(re)
    }

    /**
     * Only GONE counts as hidden, so an INVISIBLE view is treated as shown.
     */
    private fun isShow():Boolean{
        return visibility!= GONE
    }

    @JianFun(notes = "设置对齐方式，请输入以下文本：居中、垂直居中、水平居中、左上、右上、左下、右下、中左、中上、中下、中右")
    override fun 对齐(align: String) {
        super.对齐(align)
    }

    @JianFun
    override fun 宽度(@JianParName(name = "宽度") width: Int) {
        super.宽度(width)
    }

    @JianVar
    override fun 宽度(): Int {
        return super.宽度()
    }
    @JianFun
    override fun 高度(@JianParName(name = "高度") height: Int) {
        super.高度(height)
    }

    @JianVar
    override fun 高度(): Int {
        return super.高度()
    }

    @JianFun
    override fun 标识(@JianParName(name = "标识") id: String) {
        super.标识(id)
    }

    @JianVar
    override fun 标识(): String {
        return super.标识()
    }

    @JianFun
    override fun 可视(v: Boolean): Any {
        return super.可视(v)
    }

    @JianFun
    override fun 取子视图(id: String): JianViewObject? {
        return super.取子视图(id)
    }

    @JianEvent
    override fun 长按() {
        super.长按()
    }

    @JianEvent
    override fun 点击() {
        super.点击()
    }

    @JianFun
    override fun 重力(@JianParName(name = "重力") zl: String) {
        super.重力(zl)
    }

}
