/*
 * Builds and serialises the editor for a scrolling layout block made of four cards: an attribute
 * list, a list of child view names, an interface-operation data card and a variable data card.
 * parseFuns creates the cards, seeds their defaults and then overwrites them from the node keys
 * 属性, 界面操作, 数据 and 视图. toEonNode writes those same keys back. Item clicks and the add button are
 * wired to dispatcher objects that receive this editor and a numeric code.
 */
package cn.obsavan.extend.studio.mk._layout.gundong

import androidx.compose.foundation.layout.v_2
import androidx.compose.material3.q0
import app.text.CallbackDispatcher
import app.text.CompositeSource
import studio.lantafen.DataCardView
import cn.obsavan.apps.App
import cn.obsavan.extend.studio.mk.StudioCardBase
import cn.obsavan.extend.studio.mk.card.KrCardData
import cn.obsavan.extend.studio.mk.card.MkVarListItem
import cn.obsavan.mbrowser.R
import cn.nr19.jian.token.ARRNode
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.StrNode
import cn.nr19.u.view.list.list_ed.EdListItem
import app.dispatch.Dispatcher
import app.editor.KrListener
import app.browser.DispatchClickListener
import app.action4.EditorNodeUtils

/**
 * The cards are lateinit, so parseFuns must run before toEonNode or findDataCard is used.
 */
class ScrollLayoutEditor(
    dataFun: KrListener
) : StudioCardBase(dataFun) {

    lateinit var mAttr: DataCardView
    lateinit var mChildView: DataCardView
    lateinit var mVar: KrCardData
    lateinit var mViewVar: KrCardData

    /**
     * mVar is lateinit, so this throws if parseFuns has not run yet.
     */
    override fun findDataCard(): KrCardData? = mVar

    /**
     * Returns the cards in display order. Each call creates new card instances and reassigns the
     * fields, so references kept from an earlier call no longer match the fields.
     */
    override fun parseFuns(node: EONNode?): ArrayList<Any> {
        val ls = ArrayList<Any>()
        mAttr = createNamedItem(App.getString(R.string.属性), true)
        mAttr.apply {
            // A new layout starts with the first entry of DIRECTIONS as its direction.
            listView.add(EdListItem("方向", App.getString(R.string.方向), DIRECTIONS[0], 0))
            listView.add(EdListItem("内距", App.getString(R.string.内距), "0", 1, 3))
            listView.nAdapter?.setOnItemClickListener(CallbackDispatcher(this@ScrollLayoutEditor, 9))
            listView.nAdapter?.textCallback = { s, i -> v_2(this@ScrollLayoutEditor, 5).invoke(s, i) }
            listView.nAdapter?.checkedCallback = { b, i -> q0(this@ScrollLayoutEditor, 6).invoke(b, i) }
        }
        ls.add(mAttr)

        mChildView = createNamedItem("视图", false)
        mChildView.apply {
            btnAdd.setOnClickListener(DispatchClickListener(this@ScrollLayoutEditor, 3))
            listView.nAdapter?.setOnItemClickListener(Dispatcher(this@ScrollLayoutEditor, 9))
            // The child list starts empty, so only names read from the node's 视图 array appear in
            // it.
            listView.clear()
        }
        ls.add(mChildView)

        mViewVar = KrCardData(context!!, CompositeSource(this))
        mViewVar.apply {
            setName(App.getString(R.string.界面操作))
            hideElementTools()
        }
        ls.add(mViewVar)

        mVar = KrCardData(context!!, CompositeSource(this))
        mVar.apply {
            // A new variable card is seeded with one item named 源 with id 1 before any node data
            // is loaded.
            dataList.add(MkVarListItem(1, "源"))
        }
        ls.add(mVar)


        node?.run {
            getEONObj("属性")?.run {
                // Stored attribute values replace the defaults added above. re refreshes the list
                // so the new values are displayed.
                EditorNodeUtils.applyNodeToItems(mAttr.listView.getList(), this)
                mAttr.listView.re()
            }
            getArrayObj("界面操作")?.run {
                mViewVar.loadNodes(this)
            }
            getArrayObj("数据")?.run {
                mVar.loadNodes(this)
            }
            getArrayObj("视图")?.run {
                // Only StrNode entries become child items; any other node type in the array is
                // skipped.
                datas.forEach {
                    if (it is StrNode)
                        mChildView.listView.add(EdListItem(3, it.value))
                }
            }

        }

        return ls
    }

    override fun toEonNode(): EONNode {

        val node = EONNode()

        node.put("属性", EditorNodeUtils.toNodeFromItems(mAttr.listView.getList()))

        // 数据 is written only when the variable card has entries, so an empty card leaves the key
        // out. 属性, 视图 and 界面操作 are always written.
        if (mVar.dataList.size != 0) node.put("数据", mVar.toARRNode())



        val view = ARRNode()
        // Child names are written in list order, which is the order parseFuns reads them back in.
        mChildView.listView.getList().forEach {
            view.put(StrNode(it.name))
        }
        node.put("视图", view)

        node.put("界面操作", mViewVar.toARRNode())



        return node
    }

    companion object {
        /** Direction options. */
        @JvmField
        val DIRECTIONS: List<String> = listOf("水平", "垂直")
    }
}
