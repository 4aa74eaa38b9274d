/*
 * Builds the two editing cards for a touch navigation theme, an attribute list and a TouchNavView,
 * and converts between them and an EONNode. parseFuns must run first, because it creates the
 * lateinit mAttr and mData that toEonNode reads. Both methods use the key 属性 for the attribute
 * values and 数据 for the entry array.
 */
package cn.obsavan.extend.studio.mk._theme.touchNav

import androidx.compose.foundation.layout.v_2

import app.action4.EditorNodeUtils
import app.editor.KrListener
import app.text.CallbackDispatcher

import cn.obsavan.apps.App
import cn.obsavan.extend.studio.mk.StudioCardBase
import cn.obsavan.mbrowser.R
import cn.nr19.jian.token.ARRNode
import cn.nr19.jian.token.EONNode
import cn.nr19.u.view.list.list_ed.EdListItem

import studio.lantafen.DataCardView

class TouchNavEditor(host: KrListener) : StudioCardBase(host) {
    val navKeys = listOf("A1", "L2", "R2", "A3", "A5")
    lateinit var mAttr: DataCardView
    lateinit var mData: TouchNavView

    override fun parseFuns(node: EONNode?): ArrayList<Any> {
        val items = arrayListOf<Any>()

        mAttr = createNamedItem(App.getString2(R.string.属性), true)
        // Style is added first, so index 0 of the list is the style item that the restore step
        // below reads with getItemAt(0).
        mAttr.listView.add(EdListItem("样式", App.getString2(R.string.样式), "", 0))
        mAttr.listView.add(EdListItem("宽度", App.getString2(R.string.宽度), "-1", 1, 3))

        mAttr.listView.nAdapter?.setOnItemClickListener(CallbackDispatcher(this, 10))
        mAttr.listView.nAdapter?.textCallback = v_2(this, 6)
        items.add(mAttr)//加入数据
        // context!! throws if the card has no context yet.
        mData = TouchNavView(context!!, host)
        items.add(mData)//加入数据

        node?.let {
            it.getEONObj("属性")?.let { node ->
                EditorNodeUtils.applyNodeToItems(mAttr.listView.getList(), node)
                // The style is pushed into the view only after the stored attributes are applied,
                // so the view shows the loaded style.
                mData.setStyle(mAttr.listView.getItemAt(0).value)
                mAttr.listView.re()
            }

            it.getArrayObj("数据")?.let { arr ->
                mData.apply {
                    // Stored entries replace the current ones. Array elements that are not EONNode
                    // are skipped, and updateAllIcons runs once after the whole list is in place.
                    datas.clear()
                    arr.datas.forEach { n ->
                        if(n is EONNode) datas.add(n)
                    }
                    updateAllIcons()
                }
            }
        }

        return items
    }

    override fun toEonNode(): EONNode {
        val node = EONNode()

        node.put("属性", EditorNodeUtils.toNodeFromItems(mAttr.listView.getList()))

        val arr = ARRNode().apply {
            // One entry is written for each button returned by getAllBtn, taken from mData.datas
            // at the same index, so the saved array's length follows the button count.
            mData.getAllBtn().forEachIndexed { i, _ ->
                datas.add(mData.datas[i])
            }
        }
        node.put("数据", arr)
        return node
    }
}
