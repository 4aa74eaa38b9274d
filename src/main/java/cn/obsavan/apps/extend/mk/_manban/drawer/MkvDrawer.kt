/*
 * Shows a main view and a sliding drawer view, each loaded from an .mk path stored in the
 * component's EON object. onInitView loads both views, adds them as children and swaps each path
 * in the object for the loaded view. It also reads the side and the width percentage. onMeasure
 * then sizes the drawer from that percentage, and onLoad forwards loading to the drawer and opens
 * it. The drawer fields stay null until onInitView has loaded them, so showDrawer and onLoad do
 * nothing before then.
 */
package cn.obsavan.apps.extend.mk._manban.drawer

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import cn.obsavan.apps.extend.script.app.E3Context
import cn.obsavan.apps.extend.script.app.EventFn
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.ev.ev.EV
import cn.obsavan.apps.extend.ev.ev.EvData
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.apps.extend.mk.MkContext
import cn.obsavan.apps.extend.utils.QvUtils
import cn.obsavan.apps.App

class MkvDrawer(context: Context, override val mkv: MkContext) : DrawerLayout(context), MKV {
	override var ev: EvData = EvData()
	
	private var drawerMain: EV? = null
	private var drawerMenu: EV? = null
	private var drawerWidthD = 45
	var isLeft = true
	
	override fun getTypeName(): String = "抽屉布局"

	override fun addEventListener(runData: E3Context, fn: EventFn) {
		super<MKV>.addEventListener(runData, fn)
		App.log("add EventListener", fn.name)
	}

	override fun onInitView(obj: EONObj?, new: Boolean) {
		if (obj != null) {
			obj.getStr("主视图")?.let { path ->
				val main =QvUtils.loadSafely(context,path, mkv.host)
				if (main != null) {
					// After this put, "主视图" in obj holds the loaded view rather than its path.
					obj.put("主视图",main)
					drawerMain = main
					addView(main as View)
					(main as? MKV)?.onInit()
				}
			}
			
			obj.getStr("抽屉视图")?.let { path ->
				val menu =QvUtils.loadSafely(context,path, mkv.host);
				if (menu != null) {
					obj.put("抽屉视图",menu)
					drawerMenu = menu
					addView(menu as View)
					(menu as? MKV)?.onInit()
					
					// Any value other than "右", including a missing one, puts the drawer on the
					// left.
					isLeft = obj.getStr("显示位置") != "右"
					(menu.layoutParams as LayoutParams).gravity = if(isLeft) Gravity.LEFT else Gravity.RIGHT
					
					// A missing value keeps the current width, 45 by default.
					obj.getInt("抽屉宽度")?.let { i->
						drawerWidthD = i
					}
				}
			}
		}
		App.log("new", obj?.toString())
	}
	
	// drawerWidthD is a percentage of the layout's measured width
	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec)
		val vw: Int = MeasureSpec.getSize(widthMeasureSpec)
		// For example, a width of 1080 at 45 percent gives a drawer 486 px wide. Specs of 100 or
		// less leave the drawer width unchanged.
		if (vw > 100){
			val w = vw * drawerWidthD/100
			(drawerMenu as? View)?.layoutParams?.width=w
		}
	}
	
	override fun getRecord(): EONObj? = null
	
	override fun ininRecord(obj: EONObj?) {}
	
	override fun onInitView(obj: EONObj?) {}
	
	override fun setItemInfo(line: Long, parserFilePath: String) {}
	
	override fun onAddView(view: View) {}
	
	override fun asView(): View = this
	
	/**
	 * Toggles the drawer on the configured side. It returns without acting unless both views were
	 * loaded.
	 */
	fun showDrawer() {
		if (drawerMenu == null) return
		if(drawerMain == null) return
		val gravity = if (isLeft) Gravity.LEFT else Gravity.RIGHT
		if (isDrawerOpen(gravity)) closeDrawer(gravity)
		else openDrawer(gravity)
	}
	
	override fun onLoad(loadEvent: ((state: Int) -> Unit)?) {
		super<MKV>.onLoad(loadEvent)
		val menu = drawerMenu
		if (menu is MKV) {
			menu.onLoad(loadEvent)
			// showDrawer is only called when the drawer is closed, so here it always opens the
			// drawer.
			if (!isDrawerOpen(menu as View)) showDrawer()
		}
	}
	
	
	override fun onBack(): Boolean = false
	
}
