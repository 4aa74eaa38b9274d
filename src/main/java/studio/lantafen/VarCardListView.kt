/*
 * A card that lists the nodes of a layout written as code. load clears the list, parses the code
 * with Parser2 and adds one row per node, parents before children. Each row keeps the node key,
 * its depth and its 标识 parameter. getVarNames turns rows that have an identifier into variable
 * nodes typed by the node key, and CardItemAdapter draws each row with one " >" per level.
 */
package studio.lantafen

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import app.files.ViewHelper
import app.jian.parse.Parser2
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.toolutils.utils.recycler_adapter_touchhelper.MyItemBaseViewHolder
import cn.nr19.jian.token.LAYOUT
import cn.nr19.jian.token.NVarNode
import cn.nr19.jian.token.ParTypeNode
import listview.CheckableItem

class VarCardListView(context: Context) : LinearLayout(context) {

    val listView: ListView
    var CODE = ""

    init {
        inflate(context, R.layout.qr_ev_card_layout, this)
        listView = findViewById(R.id.listView)
        listView.bindAdapter(CardItemAdapter(R.layout.qr_ev_card_layout_item, listView.list))

        // The list is set to GONE before toggleVisibility runs, so every click starts the toggle
        // from the same state.
        findViewById<View>(R.id.btnHide).setOnClickListener {
            listView.visibility = GONE
            ViewHelper.toggleVisibility(it, listView)
        }
    }

    fun load(code: String) {
        this.CODE = code
        try {
            // Clearing comes first, so after a parse error the list holds only the rows added
            // before the failure.
            listView.list.clear()
            val parser = Parser2()
            val lay = parser.parseLayoutText(0, code)
            addLayoutItems(lay)
        } catch (e: Exception) {
            e.printStackTrace()
            DialogUtils2.showResultToast(e.toString(), false)
        }
        // This runs after the catch, so the list is refreshed and collapsed even when parsing
        // fails.
        listView.re()
        listView.visibility = GONE
        ViewHelper.toggleVisibility(findViewById<View>(R.id.btnHide), listView)
    }

    /**
     * Pre-order walk: a node A with children B and C gives the rows A, B, C.
     */
    private fun addLayoutItems(lay: LAYOUT) {
        val li = ListItem()
        li.name = lay.key
        li.t2 = lay.level
        // A missing 标识 becomes "", and getVarNames skips such rows.
        li.t = lay.pars.getStr("标识") ?: ""
        listView.list.add(li)
        lay.child.forEach {
            addLayoutItems(it)
        }
    }

    fun getVarNames(): List<NVarNode> {
        val nameList = mutableListOf<NVarNode>()
        listView.list.forEach {
            if (it.t.isNotEmpty()) {
                val ni = NVarNode()
                ni.name = it.t
                // The node's layout key becomes the variable's type name.
                ni.type = ParTypeNode(it.name)
                nameList.add(ni)
            }
        }
        return nameList
    }

    class CardItemAdapter(layoutId: Int, list: MutableList<ListItem>) :
        CheckableItem(layoutId, list) {
        override fun convert(holder: MyItemBaseViewHolder?, item: ListItem?) {
            // If either the holder or the item is null, the row is left as it is.
            if (holder == null || item == null) {
                return
            }
            holder.setText(R.id.name, item.name)
            holder.setText(
                R.id.value,
                if (item.t.isNotEmpty()) item.t else App.getString(R.string.未定义标识)
            )
            holder.setTextColor(
                R.id.value,
                App.getColor(if (item.t.isNotEmpty()) R.color.tNum else R.color.msg)
            )
            var paddingText = ""
            // A level of 2 gives " > >", and a level of 0 gives no marker.
            for (i in 0 until item.t2) {
                paddingText += " >"
            }
            holder.setText(R.id.padding, paddingText)
        }

    }
}
