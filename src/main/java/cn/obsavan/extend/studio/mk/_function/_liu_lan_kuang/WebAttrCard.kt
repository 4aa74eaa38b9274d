/*
 * Builds a studio card made of an attribute list with two editable rows and a variable data card
 * holding one entry. It restores the attribute values from a saved node and writes them back out.
 * Call parseFuns before findDataCard or toEonNode, because both read lateinit fields it sets.
 */
package cn.obsavan.extend.studio.mk._function._liu_lan_kuang

import androidx.compose.foundation.layout.t
import studio.lantafen.DataCardView
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.LambdaDispatcher
import cn.obsavan.extend.studio.mk.StudioCardBase
import cn.obsavan.extend.studio.mk.card.KrCardData
import cn.obsavan.extend.studio.mk.card.MkVarListItem
import cn.obsavan.mbrowser.R
import cn.nr19.jian.token.EONNode
import cn.nr19.u.view.list.list_ed.EdListItem
import app.ui.TaggedCallbackAdapter
import app.editor.KrListener
import app.action4.EditorNodeUtils
import app.text.CompositeSource

class WebAttrCard(listener: KrListener) : StudioCardBase(listener) {
    lateinit var mAttr: DataCardView

    private lateinit var mVar: KrCardData

    override fun findDataCard(): KrCardData = mVar

    override fun parseFuns(node: EONNode?): ArrayList<*> {
        val res = ArrayList<Any>()
        // Item clicks, text edits and check changes on the attribute list are all routed back to
        // this card, each under its own tag number.
        mAttr = createNamedItem(App.getString2(R.string.属性), true)
        mAttr.listView.apply {
            add(EdListItem("地址", App.getString2(R.string.地址), "", 0))
            add(EdListItem("脚本", App.getString2(R.string.脚本), "", 0))
        }
        mAttr.listView.nAdapter?.setOnItemClickListener(TaggedCallbackAdapter(this, 7))
        mAttr.listView.nAdapter?.textCallback = { s, i -> t(this, 2).invoke(s, i) }
        mAttr.listView.nAdapter?.checkedCallback = { b, i -> LambdaDispatcher(this, 3).invoke(b, i) }
        res.add(mAttr)
        // The dereference of context throws if the card has no context yet.
        mVar = KrCardData(context!!, CompositeSource(this))
        mVar.dataList.add(MkVarListItem(1, "源"))
        res.add(mVar)

        // Saved values are applied only when the node has an attribute object, and the list is
        // redrawn after they are applied.
        node?.getEONObj("属性")?.apply {
            EditorNodeUtils.applyNodeToItems(mAttr.listView.getList(), this)
            mAttr.listView.re()
        }
        return res
    }

    override fun toEonNode(): EONNode {
        val node = EONNode()

        // Saves the current rows under the same key that parseFuns reads back.
        node.put("属性", EditorNodeUtils.toNodeFromItems(mAttr.listView.getList()))

        return node
    }
}
