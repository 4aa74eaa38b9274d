/*
 * Builds the editor card for HuanDeng from three sections: an attribute list, a data card with a
 * "源" entry and a "表项" group, and an event card. parseFuns creates every section with defaults and
 * then overrides them from a saved node. toEonNode writes "属性" and "数据" every time but "事件" only
 * when events exist. styleNames is shared with ListItemClickListener, which shows it as the style
 * picker. buildLeiNode takes its schema from the MkvHuanDeng class.
 */
package cn.obsavan.extend.studio.mk._list.HuanDeng

import app.action4.EditorNodeUtils
import app.editor.KrListener
import app.text.CompositeSource
import app.ui.card.EventCardView
import jian.schema.NodeSchema
import studio.lantafen.DataCardView

import cn.obsavan.apps.App
import cn.obsavan.apps.utils.LambdaDispatcher
import cn.obsavan.extend.studio.mk.StudioCardBase
import cn.obsavan.extend.studio.mk.card.KrCardData
import cn.obsavan.extend.studio.mk.card.MkVarListItem
import cn.obsavan.mbrowser.R
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.LeiNode
import cn.nr19.u.view.list.list_ed.EdListItem

class HuanDengCard(krListener: KrListener) : StudioCardBase(krListener) {

    lateinit var mAttr:DataCardView
    lateinit var mVar: KrCardData
    lateinit var mEvent: EventCardView
    companion object {
        /**
         * Entry 0 is the default value of the style row, and the whole list is what the picker
         * offers.
         */
        val styleNames = listOf("默认", "三图", "无指示", "无指示2")
    }

    override fun findDataCard(): KrCardData? {
        return mVar
    }

    override fun buildLeiNode(): LeiNode {
        EditorNodeUtils.factory
        return NodeSchema.fromClass(MkvHuanDeng::class.java)
    }
    override fun parseFuns(node: EONNode?): ArrayList<Any> {
        val nodes = arrayListOf<Any>()

        mAttr = createNamedItem(App.getString2(R.string.属性), true).apply {
            listView.add(EdListItem("样式",App.getString2(R.string.样式),styleNames[0],0))
            // Height, corner radius and shadow all start at "0". The no-scroll row holds a
            // boolean, false by default, with type 2.
            listView.add(EdListItem("高度", App.getString2(R.string.高度),"0",1, 3))
            listView.add(EdListItem("圆角", App.getString2(R.string.圆角),"0",1, 3))
            listView.add(EdListItem("阴影", "阴影","0",1, 3))
            listView.add(EdListItem("不滚动", "不滚动",false,2))
            // The click listener reads owner.mAttr only when tapped. Creating it here, before
            // mAttr is assigned, works because no tap can happen until parseFuns returns.
            listView.nAdapter?.setOnItemClickListener(ListItemClickListener(this@HuanDengCard))
            listView.nAdapter?.textCallback = { s, i -> ListValueSetter(this@HuanDengCard).invoke(s, i) }
            listView.nAdapter?.checkedCallback = { b, i -> LambdaDispatcher(this@HuanDengCard, 4).invoke(b, i) }
        }
        nodes.add(mAttr)

        // The "表项" group gets type 2 and each of its three children gets type 1, set after all
        // children are added.
        val tableItem = MkVarListItem("表项")
        tableItem.addChild(MkVarListItem("标题"))
        tableItem.addChild(MkVarListItem("地址"))
        tableItem.addChild(MkVarListItem("图片"))

        for (mkVarListItem in tableItem.getChildList()) {
            mkVarListItem.type = 1
        }
        tableItem.type = 2

        mVar = KrCardData(context!!, CompositeSource(this))
        mVar.dataList.add(MkVarListItem(1, "源"))
        mVar.dataList.add(tableItem)
        // reorderTree runs after both entries are in the list, so it covers the "表项" group and its
        // children.
        mVar.reorderTree()
        nodes.add(mVar)

        mEvent = EventCardView(
            context,
            CompositeSource(
                this
            )
        ).apply {
            setCardName("事件")
        }

        nodes.add(mEvent)

        // Saved attributes overwrite values in the existing rows, and re() refreshes the list to
        // show them. Rows missing from the node keep their defaults.
        node?.getEONObj("属性")?.apply {
            EditorNodeUtils.applyNodeToItems(mAttr.listView.getList(), this)
            mAttr.listView.re()
        }
        node?.getArrayObj("数据")?.apply {
            mVar.loadNodes(this)
        }
        node?.getArrayObj("事件")?.apply {
            mEvent.addNodes(this.datas)
        }

        return nodes
    }

    override fun toEonNode(): EONNode {
        val node = EONNode()
        node.put("属性", EditorNodeUtils.toNodeFromItems(mAttr.listView.getList()))
        // Unlike SearchInputCard, "数据" is written even when empty.
        node.put("数据", mVar.toARRNode())
        if(mEvent.listView.list.size != 0) {
            val arr = mEvent.exportNodes()
            node.put("事件",arr)
        }
        return node
    }

}
