/*
 * Turns a saved node into the editing items for an H5 reader card and writes them back. parseFuns
 * builds an attribute view with referer, head and body inputs, plus a data list seeded with 源, 标题
 * and 正文. toEonNode stores both under the same "属性" and "数据" keys, so parseFuns must run first to
 * set the two lateinit fields.
 */
package cn.obsavan.extend.studio.mk._function.h5reader

import app.text.CompositeSource

import cn.obsavan.extend.jian.ActionDispatcher
import cn.obsavan.extend.studio.mk.StudioCardBase
import cn.obsavan.extend.studio.mk.card.KrCardData
import cn.obsavan.extend.studio.mk.card.MkVarListItem
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.token.ARRNode
import cn.nr19.jian.token.EONNode

import app.editor.KrListener

import studio.lantafen.CardItemView

class H5ReaderCard(host: KrListener) : StudioCardBase(host) {
    override fun parseFuns(node: EONNode?): ArrayList<Any> {
        val list = arrayListOf<Any>()
        // A missing node or "属性" entry falls back to an empty EONNode, so the attribute view still
        // binds.
        val attrs = node?.getEONObj("属性") ?: EONNode()
        attr = createAttrView()
        attr.bind(host, EON(attrs)) { ActionDispatcher(2)(it) }
        val factory = attr.factory
        val keys = listOf("referer","head","body")
        keys.forEach {
            it?.apply {
                factory.addInputItem(this,this)
            }
        }
        list.add(attr)


        val data = node?.getArrayObj("数据") ?: ARRNode()
        // The three fixed variables are added before the saved nodes are loaded. context!! throws
        // if the card has no context yet.
        cardData = KrCardData(context!!, CompositeSource(this))
        val names = listOf("源","标题","正文")
        for (it2 in names) {
            cardData.dataList.add(MkVarListItem(1,it2))
        }
        cardData.loadNodes(data)
        cardData.reorderTree()

        list.add(cardData)
        return list
    }

    lateinit var attr: CardItemView
    lateinit var cardData: KrCardData

    override fun toEonNode(): EONNode {
        val node = EONNode()
        node.put("属性", EONNode(attr.eon))
        // Throws UninitializedPropertyAccessException if called before parseFuns has assigned attr
        // and cardData.
        node.put("数据", cardData.toARRNode())
        return node
    }

}
