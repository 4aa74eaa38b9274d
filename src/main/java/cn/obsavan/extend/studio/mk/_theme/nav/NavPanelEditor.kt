/*
 * Studio editor card for a navigation bar. parseFuns builds an attribute panel and a NavView
 * preview from a stored EON node, and toEonNode writes both back in the same "属性"/"数据" shape.
 * parseFuns must run first, because toEonNode reads the lateinit views it creates.
 */
package cn.obsavan.extend.studio.mk._theme.nav

import app.ui.MultiActionLambda
import app.editor.KrListener
import app.renroto.JianEval
import cn.obsavan.extend.studio.mk.StudioCardBase
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.token.ARRNode
import cn.nr19.jian.token.EONJNode
import cn.nr19.jian.token.EONNode
import studio.lantafen.CardItemView

class NavPanelEditor(host: KrListener) : StudioCardBase(host) {
    lateinit var mAttr: CardItemView
    lateinit var mLayout: NavView

    override fun parseFuns(item: EONNode?): ArrayList<Any> {
        val vs = ArrayList<Any>()

        // A missing node or "属性" object gives an empty EONNode, so the panel binds to empty
        // attributes.
        val iAttr = item?.getEONObj("属性") ?: EONNode()
        mAttr = createAttrView()
        mAttr.bind(host,EON(iAttr)) { MultiActionLambda(this, iAttr, 22)(it) }
        mAttr.factory.addSeekBarItem("高度", 20, 100, 50, "高度", "")
        mAttr.factory.addSeekBarItem("两侧边距", 0, 50, 0, "两侧边距", "")

        vs.add(mAttr)

        val arr = item?.getArrayObj("数据") ?: ARRNode()
        mLayout = NavView(context,host)
        // Entries are added in array order. A node is matched by its "类型" key and a named entry by
        // its name. Unknown types are skipped, and a named entry without a node value gets an
        // empty config.
        arr.datas.forEach { o ->
            if(o is EONNode){
                when(o.getStr("类型")){
                    "按钮" -> {
                        mLayout.addButton(EON(o))
                    }
                    "搜索框" -> {
                        mLayout.addSearchBox(EON(o))
                    }
                }
            }else{
                if(o is EONJNode){
                    when(o.name){
                        "按钮" -> {
                            val value = o.value
                            if(value is EONNode){
                                mLayout.addButton(EON(value))
                            }else{
                                mLayout.addButton(EON())
                            }
                        }
                        "搜索框" -> {
                            val value = o.value
                            if(value is EONNode){
                                mLayout.addSearchBox(EON(value))
                            }else{
                                mLayout.addSearchBox(EON())
                            }
                        }
                    }
                }
            }
        }
        vs.add(mLayout)
        // The height is applied after all items are added and defaults to 50 when absent.
        mLayout.setNavHeight(item?.getEONObj("属性")?.int_("高度",50) ?: 50)
        return vs
    }

    override fun toEonNode(): EONNode {
        val ret = EONNode()
        ret.put("属性",EONNode(mAttr.eon))
        val arr = ARRNode()
        // Each item is converted back with JianEval.toNode, keeping the NavView's item order.
        mLayout.items.forEach {
            arr.datas.add(JianEval.toNode(it))
        }
        ret.put("数据",arr)
        return ret
    }
}
