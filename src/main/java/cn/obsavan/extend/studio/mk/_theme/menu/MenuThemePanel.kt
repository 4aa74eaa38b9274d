/*
 * Builds a menu theme editor from an attribute card bound to the "属性" object and a ThemeMenuView
 * that shows the menu items, and writes both back out. The card and its setup items share the one
 * eons object, and changes are reported through SwitchCallback with code 14. toEonNode reads the
 * attributes back through attrCard.eon and the items through the view's buildArrNode.
 */
package cn.obsavan.extend.studio.mk._theme.menu

import app.dispatch.DispatchFunction
import app.editor.KrListener
import app.jian.SetupItemBuilder
import app.ui.SwitchCallback
import androidx.compose.ui.tooling.b_2
import android.view.View
import cn.obsavan.apps.utils.ActionClickListener2
import cn.obsavan.extend.studio.mk.StudioCardBase
import cn.obsavan.mbrowser.R
import cn.nr19.jian.`object`.ARR
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.token.EONNode
import studio.lantafen.CardItemView

class MenuThemePanel(txEditor: KrListener) : StudioCardBase(txEditor) {

    lateinit var attrCard: CardItemView

    lateinit var dataView:ThemeMenuView

    override fun parseFuns(node: EONNode?): ArrayList<Any> {
        val list = ArrayList<Any>()

        // A node without "属性" gets a fresh empty object, so the card always has something to write
        // into.
        val eons: EONNode = node?.getEONObj("属性") ?: EONNode()

        attrCard = createAttrView()
        attrCard.bind(host,EON(eons)) { SwitchCallback(this,eons,14).invoke(it) }

        //属性
        attrCard.factory.apply {
            val styles = listOf("上图下文","左图右文")
            // The first style is the one shown when the link item is built.
            addLinkItem("项目样式", styles[0]) { DispatchFunction(styles, 9, eons, this@MenuThemePanel).invoke(it) }

            listOf("高度","宽度").forEach { k->
                var v = eons.int_(k,-1)
                val sz = SetupItemBuilder.sizeToText(v)
                // The label text comes from the stored value, but the slider position is adjusted:
                // -1 becomes 1, 0 becomes 2, and positive values are divided by 20, so 200 becomes
                // position 10 of 12.
                if(v<= 0){
                    v+=2
                }else{
                    v /= 20
                }
                val view = addSeekItem(k,sz,v,12,b_2(this,eons,k),null)
                // Taps on the value text inside the created row are handled apart from dragging
                // the bar.
                view.findViewById<View>(R.id.seekValue).setOnClickListener(ActionClickListener2(k,eons,view,this,1))
            }

            addSeekBarItem("圆角",0,100,0,"圆角","dp")
            addSeekBarItem("行数",1,20,3,"单页显示行数","")
            addSeekBarItem("列数",1,10,5,"列数","")
            addSeekBarItem("图标大小",10,50,20,"图标大小","")

            addSeekBarItem("字体大小",0,28,14,"字体大小","")

            addSwitchItem("底部滑起","底部滑起(调用 M.菜单() 时有效)")
            addSwitchItem("主菜单","显示插件中\"加入到主菜单\"的项目")
        }
        list.add(attrCard)

        // 数据
        dataView = ThemeMenuView(context!!,host).apply {
            list.add(this)
        }

        // applyAttrs must come before the data array, because it calls initGrid, which creates the
        // adapter, and QvListView.set returns at once without one. With no "属性" object, the stored
        // items are therefore not shown.
        if(node != null) {
            node.getEONObj("属性")?.apply {
                dataView.applyAttrs(this)
            }

            node.getArrayObj("数据")?.apply {
                dataView.listView.set(ARR(this))
            }
        }

        return list
    }

    override fun toEonNode(): EONNode {
        val node = EONNode()
        // 属性
        node.put("属性", EONNode(attrCard.eon))

        // 数据
        node.put("数据",dataView.buildArrNode())

        attrCard.eon.toString()
        return node
    }

}
