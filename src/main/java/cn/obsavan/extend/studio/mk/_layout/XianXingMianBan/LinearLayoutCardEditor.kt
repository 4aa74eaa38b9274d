/*
 * Builds the editor cards for a linear-layout component and converts them to and from an EONNode.
 * The cards are an attribute card (direction and padding), an interaction card, a data card seeded
 * with "源", and a list of child views. parseFuns creates every card and, given a saved node, fills
 * them from its "属性", "界面操作", "数据" and "视图" entries; toEonNode reads the same cards back, so
 * parseFuns must run before it. The companion populateAttrList rebuilds a child's attribute rows
 * from its source text, and showEditDialog shows those rows in an inflated dialog.
 */
package cn.obsavan.extend.studio.mk._layout.XianXingMianBan

import app.ui.ClickActionListener
import app.ui.DispatchListener
import app.ui.ListClickHandler
import app.ui.MultiActionLambda
import android.view.View
import androidx.compose.material3.q0
import androidx.compose.runtime.snapshots.f
import app.text.CallbackDispatcher
import app.text.CompositeSource
import studio.lantafen.DataCardView
import cn.obsavan.apps.App
import cn.obsavan.extend.studio.mk.StudioCardBase
import cn.obsavan.extend.studio.mk._layout.TabMainBan.DialogButtonBinder
import cn.obsavan.extend.studio.mk._layout.TabMainBan.ListItemValueSetter
import cn.obsavan.extend.studio.mk.card.KrCardData
import cn.obsavan.extend.studio.mk.card.MkVarListItem
import cn.obsavan.mbrowser.R
import cn.nr19.jian.token.ARRNode
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.NodeStr
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import app.editor.KrListener
import app.renroto.JianEval
import app.action4.EditorNodeUtils

class LinearLayoutCardEditor(host: KrListener) : StudioCardBase(host) {

    /** 属性卡片：方向(水平/垂直)、内距 */
    lateinit var mAttr: DataCardView

    /** 界面操作卡片（交互事件） */
    lateinit var mViewVar: KrCardData

    /** 变量/源数据卡片 */
    lateinit var mVar: KrCardData

    /** 内部视图列表卡片 */
    lateinit var mChildView: DataCardView

    /**
     * mVar is lateinit and only assigned in parseFuns, so calling this earlier throws
     * UninitializedPropertyAccessException.
     */
    override fun findDataCard(): KrCardData? = mVar

    override fun parseFuns(node: EONNode?): ArrayList<Any> {
        val mm = arrayListOf<Any>()
        val app = App

        // 属性卡片：方向 + 内距
        mAttr = createNamedItem(app.getString2(R.string.属性), true).apply {
            // The rows start with the first DIRECTIONS entry and "0"; a saved "属性" object later in
            // this method can overwrite them.
            listView.add(EdListItem("方向", app.getString2(R.string.方向), DIRECTIONS[0], 0))
            listView.add(EdListItem("内距", app.getString2(R.string.内距), "0", 1))

            listView.nAdapter?.setOnItemClickListener(DispatchListener(this@LinearLayoutCardEditor, 9))
            listView.nAdapter?.textCallback = q0(this@LinearLayoutCardEditor, 5)
            listView.nAdapter?.checkedCallback = f(this@LinearLayoutCardEditor, 4)
        }
        mm.add(mAttr)

        // 界面操作卡片（交互事件）
        mViewVar = KrCardData(context!!, CompositeSource(this)).apply {
            setName(app.getString2(R.string.界面操作))
            hideElementTools()
        }
        mm.add(mViewVar)

        // 变量卡片
        mVar = KrCardData(context!!, CompositeSource(this)).apply {
            dataList.add(MkVarListItem(1, "源"))
        }
        mm.add(mVar)

        // 视图列表卡片
        mChildView = createNamedItem("视图", false).apply {
            btnAdd.setOnClickListener(ClickActionListener(this@LinearLayoutCardEditor, 4))
            listView.nAdapter?.setOnItemClickListener(CallbackDispatcher(this@LinearLayoutCardEditor, 8))
            enableDrag()
        }
        mm.add(mChildView)

        // 从已有节点加载数据
        if (node != null) {
            node.getEONObj("属性")?.let { n ->
                EditorNodeUtils.applyNodeToItems(mAttr.listView.getList(), n)
                mAttr.listView.re()
            }
            node.getArrayObj("界面操作")?.let { mViewVar.loadNodes(it) }
            node.getArrayObj("数据")?.let { mVar.loadNodes(it) }
            node.getArrayObj("视图")?.datas?.forEach {
                // Entries that are not EON objects are skipped; each kept child becomes one row
                // holding the object's text, which toEonNode later reads back through item.name.
                if(it !is EONNode) return@forEach
                mChildView.listView.add(EdListItem(3, it.toString()))
            }
        }

        return mm
    }

    override fun toEonNode(): EONNode {
        val node = EONNode()

        // 保存属性子节点
        node.put("属性", EditorNodeUtils.toNodeFromItems(mAttr.listView.getList()))

        // 保存变量
        if (mVar.dataList.size != 0) {
            node.put("数据", mVar.toARRNode())
        }

        // 保存视图数组
        val editArr = ARRNode()
        // Rows are written in their current list order, so the saved "视图" array follows the order
        // shown in the child list.
        for (item in mChildView.listView.getList()) {
            editArr.put(NodeStr(item.name))
        }
        node.put("视图", editArr)

        // 保存界面操作
        node.put("界面操作", mViewVar.toARRNode())

        return node
    }

    // ==================================================================================
    companion object {
        /** 方向选项列表 */
        val DIRECTIONS = listOf("水平", "垂直")

        /**
         * 填充附表属性列表
         */
        fun populateAttrList(mAttrsList: EdListView, source: String?) {
            // Clearing first keeps repeated calls from stacking rows; "引用" is always the first
            // row.
            mAttrsList.clear()
            mAttrsList.add(EdListItem(0, "引用"))

            // A null source is parsed as empty text, so every row's value comes out as the text of
            // "".
            val sNode = EONNode(source ?: "")

            val ref = sNode.getStr("引用")

            // Only a reference starting with "#" adds type rows: "#文本框" adds three, giving 1 + 3 +
            // 6 = 10 rows in total, and any other name after "#" adds none.
            if (ref != null && ref.startsWith("#")) {
                when (ref.substring(1)) {
                    "文本框" -> {
                        mAttrsList.add(EdListItem(12, "文本"))
                        mAttrsList.add(EdListItem(12, "字体颜色"))
                        mAttrsList.add(EdListItem(1, "字体大小"))
                    }
                    "图片框" -> {
                        mAttrsList.add(EdListItem(1, "圆角"))
                        mAttrsList.add(EdListItem(12, "图片"))
                    }
                }
            }

            // These six rows are added for every child, whatever its reference.
            mAttrsList.add(EdListItem(1, "宽"))
            mAttrsList.add(EdListItem(1, "高"))
            mAttrsList.add(EdListItem(12, "底色"))
            mAttrsList.add(EdListItem(12, "外距", "", "左,上,右,下 或仅填一个数"))
            mAttrsList.add(EdListItem(12, "内距", "", "左,上,右,下 或仅填一个数"))
            mAttrsList.add(EdListItem(1, "权重"))

            // Each row's value is looked up in the parsed node under the row's name, and a missing
            // key falls back to "".
            mAttrsList.getList().forEach { item ->
                item.value = JianEval.toStr(sNode.get(item.name) ?: "")
            }
            mAttrsList.re()
        }
    }

    /**
     * 显示编辑子视图的对话框
     */
    fun showEditDialog(text: String, l: (String) -> Unit) {
        // context is used without a null check here.
        val ctx = context
        val v = View.inflate(ctx, R.layout.qr_xianxingmianban_zi_layout, null)

        v.findViewById<View>(R.id.btnHelp).visibility = View.GONE
        val mAttrsList = v.findViewById<EdListView>(R.id.lv)

        mAttrsList.nAdapter?.textCallback = { s, i -> ListItemValueSetter(mAttrsList, 1).invoke(s, i) }
        mAttrsList.nAdapter?.setOnItemClickListener(ListClickHandler(mAttrsList, this, 4))

        // The list is filled only after its text and click callbacks are set.
        populateAttrList(mAttrsList, text)

        val customTxt = DialogButtonBinder(v, mAttrsList, l, 1)
        App.withActivity(MultiActionLambda(v, customTxt, 14)::invoke)

    }

}
