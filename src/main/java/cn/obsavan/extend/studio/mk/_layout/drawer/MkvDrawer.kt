/*
 * Builds a side drawer from an EON description and lets it be toggled. onInitView creates the main
 * and drawer views through PageViewFactory, adds them on the main dispatcher, and stores them in
 * drawerMain and drawerMenu. It also reads the side and width settings. onLoad, onMeasure and
 * showDrawer rely on those fields, so they do nothing useful until onInitView has run.
 */
package cn.obsavan.extend.studio.mk._layout.drawer

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import cn.obsavan.extend.PageViewFactory
import cn.obsavan.extend.studio.mk.MKV
import cn.obsavan.extend.studio.mk.VarResolver
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianViewObject
import cn.nr19.jian.`object`.JianViewObjectData
import cn.nr19.jian_view.JianView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MkvDrawer(context: Context, override val mkv: VarResolver) :
    DrawerLayout(context), MKV, JianView, JianViewObject {

    private var drawerMain : JianView? = null
    private var drawerMenu : JianView? = null

    override var ev = JianViewObjectData()

    // 抽屉宽度，占总宽度的百分比
    private var drawerWidthD = 45
    var isLeft = true

    override val typeName: String
        get() = "抽屉布局"

    override suspend fun onInitView(eon: EON?,first:Boolean) {
        eon ?: return

        val main = eon.getStr("主视图")
        if(main != null){
            val v = PageViewFactory.getViewOrError(context,main,mkv.runner)
            if(v != null){
                // The created view replaces the string under the same key in eon.
                eon.put("主视图",v)
                drawerMain = v as? JianView
                withContext(Dispatchers.Main){
                    addView(v)
                }

                if(v is MKV) v.onInit(false)
            }
        }
        // With no drawer key this returns early, leaving drawerMenu null, so showDrawer will never
        // toggle.
        val menu = eon.getStr("抽屉视图") ?: return
        val v = PageViewFactory.getViewOrError(context,menu,mkv.runner)
        if(v != null){
            eon.put("抽屉视图",v)
            drawerMenu = v as? JianView

            withContext(Dispatchers.Main){
                addView(v)

                if(v is MKV) v.onInit(false)

                // Any value except exactly 右, including a missing key, keeps the drawer on the
                // left.
                isLeft = eon.getStr("显示位置") != "右"

                // The cast relies on addView having given the child DrawerLayout params, and the
                // gravity is what makes it a drawer.
                val v1 = v.layoutParams as LayoutParams
                v1.gravity = (if(isLeft) Gravity.LEFT else Gravity.RIGHT)

                // Without this key the width stays at 45 percent; it takes effect at the next
                // measure.
                val dw = eon.getInt("抽屉宽度")
                if(dw != null){
                    drawerWidthD = dw
                }
            }
        }
    }

    override fun onLoad(listener: ((Int) -> Unit)?) {
        super<MKV>.onLoad(listener)
        val e = drawerMenu
        if(e is MKV){
            e.onLoad(listener)

            // Since the drawer is closed here, showDrawer's toggle opens it, but only when both
            // views exist.
            if(!isDrawerOpen(if(isLeft) Gravity.LEFT else Gravity.RIGHT)){
                showDrawer()
            }
        }

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        //设置侧边窗口宽度
        val screenWidth = MeasureSpec.getSize(widthMeasureSpec)
        // Example: a width of 1080 at 45 percent gives a 486 pixel drawer, while widths of 100 or
        // less leave the drawer width unchanged.
        if (screenWidth > 100) {
            val drawerWidth = screenWidth * drawerWidthD / 100
            val v = drawerMenu
            if(v is View){
                v.layoutParams.width = drawerWidth
            }
        }
    }

    //特有功能


    fun showDrawer(){
        val v1 = drawerMenu
        val v2 = drawerMain
        if(v1 == null || v2 == null) return
        val p = if(isLeft) Gravity.LEFT else Gravity.RIGHT
        if(isDrawerOpen(p)){
            closeDrawer(p)
        }else{
            openDrawer(p)
        }
    }

}
