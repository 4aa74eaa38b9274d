/*
 * Builds the three editor cards for a tag-list component and converts them to and from an EONNode.
 * The attribute card has a single "视图" row. The data card starts with a "源" entry and a "表项" group
 * that holds "标题". parseFuns creates the cards, which fills the lateinit fields, and then applies
 * a saved node's "属性", "数据" and "界面操作" entries. Because of this, findDataCard and toEonNode must
 * not run before it.
 */
package cn.obsavan.extend.studio.mk._layout.biaoqianji

import app.ui.DispatchListener
import androidx.compose.foundation.layout.t
import androidx.compose.runtime.snapshots.f
import app.text.CompositeSource
import studio.lantafen.DataCardView
import cn.obsavan.apps.App
import cn.obsavan.extend.studio.mk.StudioCardBase
import cn.obsavan.extend.studio.mk.card.KrCardData
import cn.obsavan.extend.studio.mk.card.MkVarListItem
import cn.obsavan.mbrowser.R
import cn.nr19.jian.token.EONNode
import cn.nr19.u.view.list.list_ed.EdListItem
import app.editor.KrListener
import app.action4.EditorNodeUtils

/**
 * 标签集卡片编辑器
 */
class TagListCardEditor(host: KrListener) : StudioCardBase(host) {

    /** 属性卡片：视图 */
    lateinit var mAttr: DataCardView

    /** 界面操作卡片（交互事件） */
    lateinit var mViewVar: KrCardData

    /** 变量/数据卡片 */
    lateinit var mVar: KrCardData

    override fun findDataCard(): KrCardData? = mVar

    override fun parseFuns(node: EONNode?): ArrayList<Any> {
        val mm = arrayListOf<Any>()
        val app = App

        // 属性卡片：视图
        mAttr = createNamedItem(app.getString2(R.string.属性), true).apply {
            // The row starts empty until a saved "属性" object supplies a value.
            listView.add(EdListItem("视图", app.getString2(R.string.视图), "", 0))

            listView.nAdapter?.setOnItemClickListener(DispatchListener(this@TagListCardEditor, 10))

            listView.nAdapter?.textCallback = f(this@TagListCardEditor, 5)

            listView.nAdapter?.checkedCallback = t(this@TagListCardEditor, 3)
        }
        mm.add(mAttr)

        // 界面操作卡片（交互事件）
        mViewVar = KrCardData(context!!, CompositeSource(this)).apply {
            setName(app.getString2(R.string.界面操作))
            hideElementTools()
        }
        mm.add(mViewVar)

        mVar = KrCardData(context!!, CompositeSource(this)).apply {
            // The group is marked type 2 after its child is added, and reorderTree runs only once
            // both top-level entries are in dataList.
            var group = MkVarListItem("表项")
            group.addChild(MkVarListItem(1, "标题"))
            group.type = 2
            dataList.add(MkVarListItem(1, "源"))
            dataList.add(group)
            reorderTree()
        }
        mm.add(mVar)

        // ----- 恢复节点 -----
        if (node != null) {

            // 属性
            node.getEONObj("属性")?.let {
                // Saved attribute values are applied to the existing rows, then re() refreshes the
                // displayed list.
                EditorNodeUtils.applyNodeToItems(mAttr.listView.getList(), it)
                mAttr.listView.re()
            }

            // 数据卡片
            node.getArrayObj("数据")?.let { mVar.loadNodes(it) }

            // 界面操作
            node.getArrayObj("界面操作")?.let { mViewVar.loadNodes(it) }

        }

        return mm
    }

    // -------------------------------------------------------------------------
    // 序列化（保存配置）
    // -------------------------------------------------------------------------
    override fun toEonNode(): EONNode {
        // All three keys are always written, including "数据" and "界面操作" when their cards are empty.
        val node = EONNode()

        // 属性
        node.put(
            "属性",
            EditorNodeUtils.toNodeFromItems(mAttr.listView.getList())
        )

        // 界面操作
        node.put("界面操作", mViewVar.toARRNode())

        // 数据卡片
        node.put("数据", mVar.toARRNode())

        return node
    }
}
