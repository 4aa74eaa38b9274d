/*
 * Builds and saves the editor for a list module. parseFuns creates four cards (attributes, view
 * operations, data variables, events) and fills them from a saved EONNode or from defaults.
 * toEonNode writes them back under 属性, 数据, 界面操作 and 事件. The card fields are lateinit and only
 * assigned in parseFuns, so it must run before toEonNode, applyStyle or findDataCard. applyStyle
 * links the attribute card to the data card: it writes the style into attribute row 0 and rebuilds
 * the children of the 表项 variable to that style's fields.
 */
package cn.obsavan.extend.studio.mk._list.LieBiao

import androidx.compose.material3.q0

import app.action4.EditorNodeUtils
import app.editor.KrListener
import app.text.CompositeSource
import app.ui.card.EventCardView
import studio.lantafen.DataCardView

import cn.obsavan.apps.App
import cn.obsavan.extend.studio.mk.StudioCardBase
import cn.obsavan.extend.studio.mk.card.KrCardData
import cn.obsavan.extend.studio.mk.card.MkVarListItem
import cn.obsavan.mbrowser.R
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.LeiNode
import cn.nr19.u.view.list.list_ed.EdListItem

class CardEditor(host: KrListener
) : StudioCardBase(host) {

    lateinit var mAttr: DataCardView
    lateinit var mViewVar: KrCardData
    lateinit var mVar: KrCardData
    lateinit var mEvent: EventCardView
    /**
     * Each name has a matching branch in applyStyle; a name outside this list leaves 表项 with no
     * children.
     */
    val uis= listOf("单文", "单图", "左图右文", "左图右文B", "左图右文H", "左文右图", "上图下文", "上文下图", "上图下文2", "上图下文3")
    override fun findDataCard(): KrCardData { return mVar }
    override fun buildLeiNode(): LeiNode { return buildLeiNodeFor(QvPuTongLieBiao::class.java); }

    override fun parseFuns(node: EONNode?): ArrayList<Any> {
        val items = ArrayList<Any>()
        val app = App
        mAttr= createNamedItem(app.getString(R.string.属性),true)
        // 样式 must stay the first row, because applyStyle writes the style name with setValueAt(0,
        // ...).
        mAttr.listView.add(EdListItem("样式", app.getString(R.string.样式),"",0))
        mAttr.listView.add(EdListItem("列数",app.getString(R.string.列数),"0",1,3))
        mAttr.listView.add(EdListItem("图片宽度",app.getString(R.string.图片宽度),"0",1,3))
        mAttr.listView.add(EdListItem("图片高度",app.getString(R.string.图片高度),"0",1,3))
        mAttr.listView.add(EdListItem("图片圆角",app.getString(R.string.图片圆角),"0",1,3))
        mAttr.listView.add(EdListItem("瀑布流",app.getString(R.string.瀑布流),false,2))
        mAttr.listView.add(EdListItem("数据倒序",app.getString(R.string.数据倒序),false,2))
        mAttr.listView.add(EdListItem("分页按钮模式",app.getString(R.string.分页按钮模式),false,2))
        mAttr.listView.add(EdListItem("头部视图",app.getString(R.string.头部视图),"","列表上方嵌入一个视图",0))
        mAttr.listView.add(EdListItem("图片协议头",app.getString(R.string.图片协议头),"","不出图时再尝试定义",12))
        mAttr.listView.add(EdListItem("筛选",app.getString(R.string.筛选),"","增加筛选项目",12))
        mAttr.listView.nAdapter?.setOnItemClickListener(ListItemClickListener(this))
        mAttr.listView.nAdapter?.textCallback = q0(this, 7)
        mAttr.listView.nAdapter?.checkedCallback = androidx.compose.runtime.snapshots.f(this, 6)
        items.add(mAttr)
        mViewVar = KrCardData(context!!, CompositeSource(this))
        mViewVar.setName(app.getString(R.string.界面操作))
        mViewVar.hideElementTools()
        items.add(mViewVar)
        mVar = KrCardData(context, CompositeSource(this))
        mVar.dataList.add(MkVarListItem(1,"源"))
        // 表项 is the only entry created with 2 rather than 1; applyStyle finds it by name and
        // replaces its children.
        mVar.dataList.add(MkVarListItem(2,"表项"))
        mVar.dataList.add(MkVarListItem(1,"上页"))
        mVar.dataList.add(MkVarListItem(1,"下页"))
        mVar.reorderTree()
        items.add(mVar)
        mEvent = EventCardView(context,CompositeSource(this))
        mEvent.setCardName("事件")
        items.add(mEvent)
        // A card with no saved node starts in the 左图右文 style, so 表项 gets 标题, 地址 and 图片.
        if (node == null) {
            applyStyle("左图右文");return items
        }
        // Saved attributes are applied first, then the saved style is re-applied so that 表项
        // matches it; both happen before the saved 数据 array is loaded into mVar.
        node.getEONObj("属性")?.let {
            EditorNodeUtils.applyNodeToItems(mAttr.listView.getList(), it)
            if(it.getStr("样式")!=null){applyStyle(it.getStr("样式")?:"")}
            mAttr.listView.re()
        }
        node.getArrayObj("数据")?.let { mVar.loadNodes(it) }
        node.getArrayObj("界面操作")?.let { mViewVar.loadNodes(it) }
        node.getArrayObj("事件")?.let {mEvent.addNodes(it.datas)  }
        return items
    }


    override fun toEonNode(): EONNode {
        val node = EONNode()
        // 属性 and 数据 are always written; 界面操作 and 事件 are omitted when empty, so parseFuns then
        // finds them null and skips them.
        val p = EditorNodeUtils.toNodeFromItems(mAttr.listView.getList())
        node.put("属性", p)
        node.put("数据", mVar.toARRNode())
        val v = mViewVar.toARRNode()
        if (v.datas.size > 0) {
            node.put("界面操作", v)
        }
        if(mEvent.listView.list.size==0){return node}
        node.put("事件",mEvent.exportNodes())
        return node
    }

    /**
     * Example: switching from 左图右文 (标题, 地址, 图片) to 单文 keeps 标题 and 地址 with their old values and
     * drops 图片. If mVar has no 表项 entry, only the style row changes.
     */
    fun applyStyle(ui: String) {
        mAttr.listView.setValueAt(0,ui)
        val arr = ArrayList<MkVarListItem>()
        when (ui) {
            "单文" -> {
                arr.add(MkVarListItem("标题"))
                arr.add(MkVarListItem("地址"))
            }

            "单图" -> {
                arr.add(MkVarListItem("图片"))
                arr.add(MkVarListItem("地址"))
            }
            "左图右文" -> {
                arr.add(MkVarListItem("标题"))
                arr.add(MkVarListItem("地址"))
                arr.add(MkVarListItem("图片"))
            }
            "左图右文B" -> {
                arr.add(MkVarListItem("标题"))
                arr.add(MkVarListItem("地址"))
                arr.add(MkVarListItem("图片"))
            }
            "左图右文H" -> {
                arr.add(MkVarListItem("标题"))
                arr.add(MkVarListItem("地址"))
                arr.add(MkVarListItem("图片"))
                arr.add(MkVarListItem("简介"))
                arr.add(MkVarListItem("作者"))
            }
            "左文右图" -> {
                arr.add(MkVarListItem("标题"))
                arr.add(MkVarListItem("地址"))
                arr.add(MkVarListItem("图片"))
            }
            "上图下文" -> {
                arr.add(MkVarListItem("标题"))
                arr.add(MkVarListItem("地址"))
                arr.add(MkVarListItem("图片"))
                arr.add(MkVarListItem("简介"))
                arr.add(MkVarListItem("右上"))
            }
            "上文下图" -> {
                arr.add(MkVarListItem("标题"))
                arr.add(MkVarListItem("地址"))
                arr.add(MkVarListItem("图片"))
            }
            "上图下文2" -> {
                arr.add(MkVarListItem("标题"))
                arr.add(MkVarListItem("地址"))
                arr.add(MkVarListItem("图片"))
                arr.add(MkVarListItem("图下"))
                arr.add(MkVarListItem("左上"))
                arr.add(MkVarListItem("右上"))
                arr.add(MkVarListItem("头像"))
            }

            "上图下文3" -> {
                arr.add(MkVarListItem("标题"))
                arr.add(MkVarListItem("地址"))
                arr.add(MkVarListItem("图片"))
            }
        }
        (mVar.dataList.find { it.name == "表项" } ?: return).let { b ->
            // carry values of existing fields over to the new style's fields
            b.getChildList().forEach { table -> arr.forEach { nav ->
                    if (table.name == nav.name && table.type == 1) {
                        nav.value = table.value
                    }
                }
            }
            // New children sit one level below 表项 and get type 1, which makes them eligible for
            // carry-over on the next style change.
            arr.forEach { nav ->
                nav.level = b.level + 1 ;nav.type = 1
            }
            // Old children the new style does not name are dropped here, and reorderTree then
            // rebuilds the tree from the new list.
            b.getChildList().clear()
            b.getChildList().addAll(arr)
            mVar.reorderTree()
        }
    }

}
