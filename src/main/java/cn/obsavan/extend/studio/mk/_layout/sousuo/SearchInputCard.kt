/*
 * Builds an editor card from three parts: a data card seeded with a "源" entry, and two draggable
 * named lists that hold "输入框" and "按钮" entries as raw EON text. parseFuns creates all three parts
 * and then fills them from a saved node. toEonNode writes them back under the same keys, so the
 * two methods must stay in step. Every lateinit field is assigned only in parseFuns, so
 * findDataCard and toEonNode depend on it having run first. openEditDialog is separate: it shows a
 * two-row editor and pre-fills it from an EON string.
 */
package cn.obsavan.extend.studio.mk._layout.sousuo

import android.view.View

import app.ui.MultiActionLambda
import app.text.CompositeSource
import app.ui.ListClickHandler
import app.dispatch.Dispatcher

import cn.obsavan.apps.App
import cn.obsavan.apps.utils.ActionHandler
import cn.obsavan.extend.studio.mk._layout.TabMainBan.ListItemValueSetter
import cn.obsavan.extend.studio.mk.StudioCardBase
import cn.obsavan.extend.studio.mk.card.KrCardData
import cn.obsavan.extend.studio.mk.card.MkVarListItem
import cn.obsavan.mbrowser.R
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.token.ARRNode
import cn.nr19.jian.token.EONNode
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

import app.editor.KrListener

import studio.lantafen.DataCardView

class SearchInputCard(krListener: KrListener) : StudioCardBase(krListener) {

    lateinit var mVar: KrCardData

    lateinit var mInputVf: DataCardView
    lateinit var mBtnVf: DataCardView


    override fun findDataCard(): KrCardData? {
        return mVar
    }

    override fun parseFuns(node: EONNode?): ArrayList<Any> {
        val nodes = arrayListOf<Any>()

        // context!! throws if the card has no context yet, so parseFuns can only run once the card
        // is attached.
        mVar = KrCardData(context!!, CompositeSource(this))
        mVar.dataList.add(MkVarListItem(1, "源"))

        nodes.add(mVar)

        mInputVf = createNamedItem("输入框", false)
        // Both add buttons use SearchClickListener, with 0 for this list and 1 for the button
        // list. Item taps in the two lists go to different handlers.
        mInputVf.btnAdd.setOnClickListener ( SearchClickListener(this, 0) )
        mInputVf.listView.nAdapter?.setOnItemClickListener(SearchItemClickListener(this, 1))
        mInputVf.enableDrag()
        nodes.add(mInputVf)

        mBtnVf = createNamedItem("按钮", false)
        mBtnVf.btnAdd.setOnClickListener ( SearchClickListener(this, 1) )
        mBtnVf.listView.nAdapter?.setOnItemClickListener(Dispatcher(this, 10))
        mBtnVf.enableDrag()
        nodes.add(mBtnVf)

        // A null node, as for a new card, leaves only the defaults. Array elements that are not
        // EONNode are dropped silently, and each kept one is stored as its text in a type-3 item.
        node?.getArrayObj("数据")?.apply {
            mVar.loadNodes(this)
        }
        node?.getArrayObj("输入框")?.datas?.forEach {
            if(it is EONNode) {
                mInputVf.listView.add(EdListItem(3, it.toString()))
            }
        }
        node?.getArrayObj("按钮")?.datas?.forEach {
            if(it is EONNode) {
                mBtnVf.listView.add(EdListItem(3, it.toString()))
            }
        }

        return nodes
    }

    override fun toEonNode(): EONNode {
        val node = EONNode()
        // "数据" is left out when the data list is empty, but "输入框" and "按钮" are always written,
        // possibly as empty arrays.
        if(mVar.dataList.size != 0) node.put("数据", mVar.toARRNode())
        node.put("输入框", ARRNode().apply {
            // Each item name, the text form of an EONNode, goes back out as that EONNode.
            mInputVf.listView.getList().forEach {
                put( EONNode(it.name) )
            }
        })
        node.put("按钮", ARRNode().apply {
            mBtnVf.listView.getList().forEach {
                put( EONNode(it.name) )
            }
        })
        return node
    }

    //打开编辑对话框
    fun openEditDialog(value:String, callback:(value:String)->Unit) {

        val view = View.inflate(context, R.layout.qr_xianxingmianban_zi_layout, null)
        view.findViewById<View>(R.id.btnHelp).visibility = View.GONE
        val lv = view.findViewById<EdListView>(R.id.lv)
        // Text edits in the dialog list go through ListItemValueSetter with 2.
        lv.nAdapter?.textCallback = { s, i -> ListItemValueSetter(lv, 2).invoke(s, i) }
        lv.nAdapter?.setOnItemClickListener(ListClickHandler(lv, this, 5))
        // Row order matters: "标题" is row 0 and "视图" is row 1, matching the setValueAt indices used
        // below.
        lv.add(EdListItem(12, "标题"))
        lv.add(EdListItem(0, "视图"))
        val handler = ActionHandler(view, 1, lv, callback)

        // The dialog is requested before the rows are pre-filled, so the pre-fill acts on the same
        // list view that was passed to the handler.
        App.withActivity(MultiActionLambda(view, handler, 14)::invoke)

        // 传入已有值时回填
        if(value.isNotEmpty()) {
            val eon = EON(value)
            lv.setValueAt(0, eon.getStr("标题"))
            lv.setValueAt(1, eon.getStr("视图"))
        }
    }
}
