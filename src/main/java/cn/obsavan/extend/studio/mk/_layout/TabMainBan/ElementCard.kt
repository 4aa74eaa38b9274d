/*
 * Builds and edits a layout-element card for a studio editor. `parseFuns` creates four sections in
 * order: an attribute list, a child-view list, a UI-operation data card and a data card whose
 * first row is a "源" header. It fills these sections from an optional `EONNode`, and `toEonNode`
 * writes them back under the same keys "属性", "数据", "视图" and "界面操作". The `lateinit` sections exist
 * only after `parseFuns`, so `findDataCard` and `toEonNode` throw if they are called earlier.
 * `showEditDialog` opens a dialog listing one child element's attributes, built by `fillAttrList`.
 */
package cn.obsavan.extend.studio.mk._layout.TabMainBan

import android.view.View
import androidx.camera.core.z
import androidx.compose.foundation.layout.v_2
import androidx.compose.material3.q0
import app.text.CompositeSource
import app.browser.DispatchClickListener
import cn.obsavan.apps.App
import cn.obsavan.extend.ExtendClickListener
import cn.obsavan.extend.studio.mk.StudioCardBase
import cn.obsavan.extend.studio.mk.card.KrCardData
import cn.obsavan.extend.studio.mk.card.MkVarListItem
import cn.obsavan.mbrowser.R
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.token.ARRNode
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.NodeStr
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import app.ui.MultiActionLambda
import app.dispatch.Dispatcher
import app.dispatch.SwitchDelegate
import app.editor.KrListener
import app.action4.EditorNodeUtils
import studio.lantafen.DataCardView

class ElementCard(listener: KrListener) : StudioCardBase(listener) {

    lateinit var mVar: KrCardData
    lateinit var mViewVar: KrCardData
    lateinit var mChildView: DataCardView
    lateinit var mAttr: DataCardView

    companion object {

        /**
         * Index 0 is the default "方向" value given to a new attribute list in `parseFuns`.
         */
        val DIRECTIONS = mutableListOf("水平", "垂直")

        /**
         * fill a elem's attr list
         */
        fun fillAttrList(view: EdListView, attr: String) {
            // The list is rebuilt from scratch, so earlier rows and their values are dropped.
            view.clear()
            view.add(EdListItem(0, "引用"))
            val eon = EON(attr)
            val str = eon.getStr("引用")
            // Only a "#"-prefixed "引用" adds type-specific rows. For example, "#图片框" yields the
            // rows 引用, 圆角, 图片, 标题 and 变量名; an unknown suffix or a missing value adds no extra row.
            if (str != null && str.startsWith("#")){
                when(str.substring(1)){
                    "图片框"->{
                        view.add(EdListItem(1, "圆角"))
                        view.add(EdListItem(12, "图片"))
                    }
                    "文本框"->{
                        view.add(EdListItem(12, "文本"))
                        view.add(EdListItem(12, "字体颜色"))
                        view.add(EdListItem(1, "字体大小"))
                    }
                }
            }
            view.add(EdListItem(12, "标题","","若标题即引用文件名则无需更改"))
            view.add(EdListItem(12, "变量名","","详细使用介绍请查看帮助"))
            // Every row, including "引用", takes its value from the parsed attributes by name; a
            // missing key becomes an empty string.
            for (item in view.getList()) {
                item.value = eon.getStr(item.name,true) ?: ""
            }
            view.re()
        }
    }

    override fun findDataCard(): KrCardData? {
        return mVar
    }

    override fun parseFuns(node: EONNode?): ArrayList<Any?> {
        val cs = ArrayList<Any?>()

        // The attribute section starts with a single "方向" row; saved "属性" values are applied to
        // these existing rows further down.
        mAttr = createNamedItem(App.getString(R.string.属性), true).apply {
            this.listView.add(EdListItem("方向", App.getString(R.string.方向), DIRECTIONS[0], 0))
            listView.nAdapter?.setOnItemClickListener(SwitchDelegate(this@ElementCard, 8))
            listView.nAdapter?.textCallback = v_2(this@ElementCard, 4)
            listView.nAdapter?.checkedCallback = q0(this@ElementCard, 4)
        }

        cs.add(mAttr)

        // Unlike the attribute list, this list allows rows to be reordered by dragging, and its
        // order is the order written to "视图".
        mChildView = createNamedItem("视图", false).apply {
            this.btnAdd.setOnClickListener(DispatchClickListener(this@ElementCard, 2))
            this.listView.nAdapter?.setOnItemClickListener(Dispatcher(this@ElementCard, 8))
            enableDrag()
        }

        cs.add(mChildView)

        // `context!!` throws if the card has no context yet, so this must run after the card is
        // attached.
        mViewVar = KrCardData(context!!, CompositeSource(this)).apply {
            this.setName(App.getString(R.string.界面操作))
            this.hideElementTools()
        }
        cs.add(mViewVar)

        mVar = KrCardData(context!!, CompositeSource(this)).apply {
            val header = MkVarListItem(1,"源")
            this.dataList.add(header)
        }


        cs.add(mVar)


        // A null node leaves every section at its defaults, as for a newly added element.
        node?.apply {
            getEONObj("属性")?.run {
                EditorNodeUtils.applyNodeToItems(mAttr.listView.getList(), this)
                mAttr.listView.re()
            }
            getArrayObj("界面操作")?.run {
                mViewVar.loadNodes(this)
            }
            getArrayObj("数据")?.run {
                mVar.loadNodes(this)
            }

            // Only `EONNode` entries become child rows, each named by its `toString()` text;
            // entries of any other type are skipped.
            getArrayObj("视图")?.run {
                for (item in this.datas){
                    if(item is EONNode){
                        val item = EdListItem(3, item.toString())
                        mChildView.listView.add(item)
                    }
                }

            }
        }

        return cs
    }

    override fun toEonNode(): EONNode {
        var node = EONNode()

        node.put("属性", EditorNodeUtils.toNodeFromItems(mAttr.listView.getList()))

        // "数据" is written only when the data card has rows, while "视图" and "界面操作" are always
        // written, even when empty.
        if (mVar.dataList.size!=0){
            node.put("数据", mVar.toARRNode())
        }

        node.put("视图", ARRNode().apply {
            // Each child row's name is saved as a plain string node, in list order.
            for (item in mChildView.listView.getList()){
                put(NodeStr(item.name))
            }
        })

        node.put("界面操作",mViewVar.toARRNode())

        return node
    }

    fun showEditDialog(attr: String,callback: (String) -> Unit) {
        val view = View.inflate(context, R.layout.qr_xianxingmianban_zi_layout, null)
        view.findViewById<View>(R.id.btnHelp).setOnClickListener(ExtendClickListener(1))
        val lv: EdListView = view.findViewById(R.id.lv)

        // Text edits in the dialog go through `ListItemValueSetter` bound to this list.
        lv.nAdapter?.textCallback = { s, i -> ListItemValueSetter(lv, 0).invoke(s, i) }


        lv.nAdapter?.setOnItemClickListener(z(lv, this, 1))
        // The list is filled after its callbacks are set, from the attribute string the caller
        // passes in.
        fillAttrList(lv, attr)

        // The dialog is shown through the current activity; `DialogButtonBinder` receives the
        // view, the list and `callback`, and the callback receives a string.
        App.withActivity(MultiActionLambda(view, DialogButtonBinder(view, lv, callback,0), 14)::invoke)
    }
}
