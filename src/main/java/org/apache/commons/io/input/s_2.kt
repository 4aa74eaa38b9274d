package org.apache.commons.io.input

import android.view.View
import app.ui.card.EventCardView
import cn.nr19.jian.token.E2Node
import cn.nr19.jian.token.E3Node
import cn.nr19.jian.token.ENode
import cn.nr19.jian.token.EONJNode
import cn.nr19.jian.token.JsNode
import cn.nr19.jian.token.LeiNode
import cn.nr19.jian.token.ParNode
import cn.nr19.jian.token.ParTypeNode
import cn.nr19.jian.token.StrNode
import cn.nr19.jian.token.VarNode
import cn.obsavan.apps.App
import cn.obsavan.extend.studio.mk.FunctionSpec
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.DiaUtils
import cn.obsavan.toolutils.utils.DisplayUtils
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import app.action4.EditorNodeUtils
import app.editor.MkItemView
import app.files.ViewHelper
import cn.obsavan.apps.utils.ListCardBuilder
import cn.wellalix.widget.listview.ListItem
import editor.NodeBuilder
import functions.ValueCallback2

/**
 * The app's row-button callback for a list; [kind] picks the list.
 * 7: the buttons of an EventCardView row (notes, name/config, code, up, down, delete).
 */
class s_2(private val target: Any, private val kind: Int) : OnItemChildClickListener, OnItemClickListener {

    /** Parameters last added to the listener's class node for the code editor. */
    private val addedPars = ArrayList<ParNode>()

    /** 6: row 0 (the type) of a module's info list offers the main categories; condition.ValueCallback2 kind 6 takes the choice. */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (kind == 6 && position == 0) {
            val item = target as MkItemView
            val list = ArrayList<ListItem>()
            for (name in EditorNodeUtils.mainCategoryNames) list.add(ListItem(name))
            App.withActivity(ListCardBuilder(list, 0, item.info.listView.downX, ViewHelper.getScreenY(view), app.editor.condition.ValueCallback2(item, view, 6)))
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (kind) {
            7 -> onEventCardButton(target as EventCardView, view, position)
        }
    }

    private fun onEventCardButton(card: EventCardView, v: View, position: Int) {
        val listView = card.listView
        val row = listView.list[position]
        val spec = row.values["obj"] as FunctionSpec

        when (v.id) {
            // In event mode only the notes are edited; otherwise the full function editor opens.
            R.id.ttNotes, R.id.btnNotes -> if (card.eventMode) {
                DiaUtils.showInput("注释", "", spec.comment) {
                    spec.comment = it
                    listView.re(position)
                }
            } else {
                card.showFunctionEditor(spec) {
                    listView.list[position].putValue("obj", it)
                    listView.re(position)
                }
            }
            R.id.ttName, R.id.btnConfig -> if (card.eventMode) {
                card.showObjectSelector(DisplayUtils.getScreenX(v), DisplayUtils.getScreenY(v), spec) {
                    listView.list[position].putValue("obj", it)
                    listView.re(position)
                }
            } else {
                card.showFunctionEditor(spec) {
                    listView.list[position].putValue("obj", it)
                    listView.re(position)
                }
            }
            R.id.ttCode -> {
                // The body's node type picks the editor type; a row without a body opens an empty
                // script.
                val code = NodeBuilder()
                when (val body = spec.body) {
                    is JsNode -> { code.nodeType = ENode.c_js; code.source = body.value }
                    is E3Node -> { code.nodeType = ENode.c_jian; code.source = body.value }
                    is E2Node -> { code.nodeType = ENode.c_e2; code.source = body.value }
                    is StrNode -> { code.nodeType = ENode.str; code.source = body.value }
                }
                // The function's parameters are added to the class node the editor gets; only a
                // VarNode value gives a parameter its type.
                val lei = card.listener.rootNode ?: LeiNode()
                lei.pars.removeAll(addedPars)
                addedPars.clear()
                spec.params?.datas?.forEach { nd ->
                    if (nd is EONJNode) {
                        val par = ParNode()
                        par.name = nd.name
                        val ndVar = nd.value
                        if (ndVar is VarNode) par.type = ParTypeNode(ndVar.name)
                        lei.pars.add(par)
                        addedPars.add(par)
                    }
                }
                card.listener.runWithNode(code, lei, ValueCallback2<Any?, Any?> {
                    lei.pars.removeAll(addedPars)
                    addedPars.clear()
                    val result = it as NodeBuilder
                    // Only c_jian and c_js come back as their own node types; anything else is
                    // kept as a StrNode.
                    spec.body = when (result.nodeType) {
                        ENode.c_jian -> E3Node(result.source)
                        ENode.c_js -> JsNode(result.source)
                        else -> StrNode(result.source)
                    }
                    listView.re(position)
                })
            }
            R.id.btnUp -> if (position > 0) {
                // A row left swiped open is closed first, then moved one place up.
                val holder = listView.findViewHolderForLayoutPosition(position)
                if (holder != null && holder.itemView.scrollX != 0) holder.itemView.scrollTo(0, 0)
                listView.list.removeAt(position)
                listView.list.add(position - 1, row)
                listView.re()
            }
            R.id.btnDown -> if (position < listView.list.size - 1) {
                val holder = listView.findViewHolderForLayoutPosition(position)
                if (holder != null && holder.itemView.scrollX != 0) holder.itemView.scrollTo(0, 0)
                listView.list.removeAt(position)
                listView.list.add(position + 1, row)
                listView.re()
            }
            R.id.btnDelete -> DiaUtils.showTextWithButtons(
                App.getString2(R.string.删除确认),
                StringUtils.getString(R.string.确定),
                null
            ) {
                // 0 is the confirm button; any other result keeps the row.
                if (it == 0) {
                    listView.list.removeAt(position)
                    listView.re()
                }
            }
        }
    }
}
