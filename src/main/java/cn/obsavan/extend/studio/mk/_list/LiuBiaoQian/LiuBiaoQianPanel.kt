/*
 * Builds a studio panel from three cards (a view-operation variable card, a data variable card and
 * an event card) and writes their contents back to an EONNode. parseFuns must run first, because
 * it assigns the lateinit fields that findDataCard and toEonNode read. The stored keys "数据",
 * "界面操作" and "事件" belong to the data card, the view card and the event card.
 */
package cn.obsavan.extend.studio.mk._list.LiuBiaoQian

import jian.schema.NodeSchema
import app.editor.KrListener
import app.text.CompositeSource
import app.ui.card.EventCardView
import cn.obsavan.apps.App
import cn.obsavan.extend.studio.mk.StudioCardBase
import cn.obsavan.extend.studio.mk.card.KrCardData
import cn.obsavan.extend.studio.mk.card.MkVarListItem
import cn.obsavan.mbrowser.R
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.LeiNode

class LiuBiaoQianPanel(txEditor: KrListener) : StudioCardBase(txEditor) {

    lateinit var varCard: KrCardData

    lateinit var viewVarCard: KrCardData

    lateinit var eventPanel: EventCardView

    /**
     * Returns the data card rather than the view-operation card, and throws if parseFuns has not
     * yet assigned varCard.
     */
    override fun findDataCard(): KrCardData? {
        return varCard
    }

    override fun buildLeiNode(): LeiNode {
        return NodeSchema.fromClass(QvLiuBiaoQian::class.java)
    }

    override fun parseFuns(node: EONNode?): ArrayList<Any> {
        val list = ArrayList<Any>()
        // Throws when the panel has no context yet, before any card is created.
        val ctx = context!!

        // The view card is added to the list first, so the returned order is view card, data card,
        // event card.
        viewVarCard = KrCardData(ctx, CompositeSource(this))
        viewVarCard.apply {
            setName(App.getString(R.string.界面操作))
            hideElementTools()
            list.add(this)
        }

        MkVarListItem("表项").apply {
            addChild(MkVarListItem("标题"))
            addChild(MkVarListItem("地址"))
            // Only the two children get type 1 here, because the parent's own type is set to 2
            // afterwards.
            getChildList().forEach { it.type = 1 }
            type = 2
        }.also { item ->
            varCard = KrCardData(ctx, CompositeSource(this))
            varCard.apply {
                dataList.add(MkVarListItem(1,"源"))
                dataList.add(item)
                reorderTree()
                list.add(this)
            }
        }

        EventCardView(ctx,CompositeSource(this)).apply {
            setCardName("事件")
            eventPanel = this
            list.add(this)
        }

        // Stored arrays are loaded only after every card exists and the default entries are in the
        // data card; each key is optional, and a missing one leaves its card as built.
        if (node != null) {
            node.getArrayObj("数据")?.apply {
                varCard.loadNodes(this)
            }

            node.getArrayObj("界面操作")?.apply {
                viewVarCard.loadNodes(this)
            }

            node.getArrayObj("事件")?.apply {
                eventPanel.addNodes(this.datas)
            }
        }

        return list
    }

    override fun toEonNode(): EONNode {
        val eon = EONNode()

        // The data and view cards are always written, even when they are empty.
        eon.put("数据", varCard.toARRNode())

        eon.put("界面操作",viewVarCard.toARRNode())

        //事件
        if (eventPanel.listView.list.size != 0) {
            // An empty event list leaves out the "事件" key, which parseFuns tolerates through its
            // null check.
            eon.put("事件",eventPanel.exportNodes())
        }

        return eon
    }


}
