package app.custom

import app.editor.KrListener
import app.text.CompositeSource
import app.ui.card.EventCardView
import cn.obsavan.extend.studio.mk.StudioCardBase
import cn.obsavan.extend.studio.mk.card.KrCardData
import cn.nr19.jian.token.EONNode

/**
 * The "自定义" card type of MkItemView: a 数据 card and a 功能 card, filled from the stored node;
 * StudioCardBase saves them back under the same keys.
 */
class CustomCardEditor(listener: KrListener) : StudioCardBase(listener) {

    override fun parseFuns(funs: EONNode?): ArrayList<*> {
        val data = KrCardData(context!!, CompositeSource(this))
        data.setName("数据")
        funs?.getArrayObj("数据")?.let { data.loadNodes(it) }
        data.reorderTree()
        views.add(data)

        val fn = EventCardView(context!!, CompositeSource(this))
        fn.setCardName("功能")
        funs?.getArrayObj("功能")?.let { fn.addNodes(it.datas) }
        views.add(fn)
        return views
    }
}
