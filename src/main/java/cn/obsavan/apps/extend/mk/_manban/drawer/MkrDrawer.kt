/*
 * Sets up the editor side of a drawer layout component. getClassInfo reads the drawer-view and
 * main-view paths from the "属性" object of getEon(), resolves them against the listener's base
 * path, and lists them as items in a single "界面" category group. getViews registers the attribute
 * card, a data card and the "功能" and "事件" cards in order, then hands them to buildViews. The
 * attribute keys set here are the ones MkvDrawer reads when it builds the view.
 */
package cn.obsavan.apps.extend.mk._manban.drawer

import android.view.View
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.kr.ContentEditListener
import cn.obsavan.apps.extend.kr.mk_card.KrCardData
import cn.obsavan.apps.extend.mk.MKR
import cn.obsavan.apps.extend.utils.ExtendSigner
import cn.obsavan.apps.App
import cn.obsavan.toolutils.locationX
import cn.obsavan.toolutils.locationY
import mkitem.MkItem
import mkitem.CategoryProp
import classinfo.ClassInfo

class MkrDrawer(listener: ContentEditListener) : MKR(listener) {

	override fun getClassInfo(): ClassInfo {
		val info = createClassInfo(null)
		
		val group = MkItem()
		group.setName("界面")
		
		val ci = ClassInfo()
		val obj = getEon()
		App.log("mk eon",obj.toString())
		// Each path becomes an item only if the key is present and ExtendSigner.createItem returns
		// non-null. A missing "属性" object leaves the category empty.
		obj.getEONObj("属性").let {
			it?.getStr("抽屉视图")?.let {  url ->
				ExtendSigner.createItem("抽屉视图",ExtendSigner.resolvePath(url,listener.basePath()))?.let { item -> ci.addItem(item) }
			}
			it?.getStr("主视图")?.let {  url ->
				ExtendSigner.createItem("主视图",ExtendSigner.resolvePath(url,listener.basePath()))?.let { item -> ci.addItem(item) }
			}
		}
		
		val cp = CategoryProp()
		cp.setName("界面")
		cp.info = ci
		group.prop = cp
		
		info.items.add(group)
		return info
	}

	override fun getViews(obj: EONObj?): List<View> {
		// The select defaults to "左", and the width range runs 0 to 100 percent with a default of
		// 45. That default matches MkvDrawer.drawerWidthD, so a value that was never set behaves
		// the same on both sides.
		newAttrCard("属性").let {
			cards.add(it)
			it.listener = listener
			it.onSetup = { factory ->
				factory.addSelect("显示位置","左","左","右")
				factory.addRange("抽屉宽度",0,100,45,"%")
				
				listOf("抽屉视图","主视图").forEach { key ->
					factory.addTextPicker(key, ""){ tv ->
						listener.selectFile(tv.locationX(), tv.locationY(),".mk", true){ text ->
							tv.text = text
							// The picked path is stored under the same key that the text view
							// shows, so the card value follows the file chooser.
							factory.setValue(key,text)
						}
					}
				}
			}
		}
		
		val item = KrCardData(ctx, getMkListener())
		c_addItem(item)
		item.name = "数据"
		
		addCard("功能")
		addCard("事件")

		return buildViews(obj)
	}

	private fun c_addItem(item: KrCardData) {
		cards.add(item)
	}
	
}
