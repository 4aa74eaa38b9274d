/*
 * Builds the editor cards for one layout module and converts them to and from an EONNode.
 * createViews creates four cards: attributes (orientation and padding), UI actions, data
 * variables, and a list of child views. When a node is given, it fills these cards from the keys
 * 属性, 界面操作, 数据 and 视图. saveToNode writes the same keys back. Each child view is stored as EON
 * text, which is edited through showEditDialog; fillListFromCode rebuilds that dialog's rows from
 * the text, using the referenced module to decide which rows appear.
 */
package cn.obsavan.extend.studio.mk._layout.XianXingMianBan

import android.support.v4.media.a_2
import android.view.View
import android.widget.EditText

import androidx.constraintlayout.core.parser.b_2

import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.extend.studio.kr.KrContext
import cn.obsavan.extend.studio.mk.MKR
import cn.obsavan.extend.studio.mk.card.KrCardData
import cn.obsavan.extend.studio.mk.card.ListCardView
import cn.obsavan.extend.studio.mk.card.MkVarListItem
import cn.obsavan.extend.studio.utils.EdListUtils
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.ToolUtils
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.token.ARRNode
import cn.nr19.jian.token.E2Node
import cn.nr19.jian.token.E3Node
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.JsNode
import cn.nr19.jian.token.LayoutNode
import cn.nr19.jian.token.NodeStr
import cn.nr19.jian.token.NumNode
import cn.nr19.jian.token.StrNode
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

/**
 * The four lateinit cards are assigned only in createViews, so calling saveToNode or getVarCard
 * before it throws UninitializedPropertyAccessException.
 */
class QrXianXingMianBan(kr: KrContext): MKR(kr) {
    lateinit var mAttr      : ListCardView
    lateinit var mVar : KrCardData
    lateinit var mViewVar: KrCardData
    lateinit var mChildView : ListCardView

    companion object{

        /**
         * Index 0 is the default orientation value, and a picked entry is stored as its text.
         */
        val orientations = listOf("水平", "垂直")
    }

    override fun createViews(node: EONNode?): List<View> {
        val views = mutableListOf<View>()

        mAttr = createListCard(App.getString(R.string.属性),true)
        mAttr.apply {
            addItem(EdListItem("方向", App.getString(R.string.方向), orientations[0], type = 0))
            addItem(EdListItem("内距", App.getString(R.string.内距), "0", type = 1))
            listView.nAdapter?.setOnItemClickListener { _, _, position ->
                val item = mAttr.listView.items[position] ?: return@setOnItemClickListener
                // Rows are matched by their displayed label, not by position. The orientation row
                // opens a menu at the last touch point; every other row passes its value EditText,
                // when it has one, to a_2.n.
                if (item.name == App.getString(R.string.方向)) {
                    DiaUtils.showListMenu(mAttr.listView.downX, mAttr.listView.downY, orientations) { i ->
                        item.value = orientations[i]
                        // The row is redrawn so the chosen orientation becomes visible.
                        mAttr.listView.re(position)
                    }
                } else {
                    val valueView = mAttr.listView.nAdapter?.getViewByPosition(position, R.id.value)
                    if (valueView is EditText) {
                        a_2.n(valueView, true, valueView, false)
                    }
                }
            }
            // Typed text is written back by index straight away, so saveToNode sees edits without
            // any confirm step.
            listView.nAdapter?.onTextChange = { str,i ->
                listView.getList()[i].value = str
            }

            // A checkbox state is stored as the string "true" or "false".
            listView.nAdapter?.onCheckChange = {b,i->
                listView.items[i].value = b.toString()
            }
        }
        views.add(mAttr)

        mViewVar = KrCardData(ctx, getMkListener())

        mViewVar.apply {
            name = App.getString(R.string.界面操作)

            setEditable(true)
        }

        views.add(mViewVar)

        // The data card starts with one item, 源, created with code 1.
        mVar = KrCardData(ctx, getMkListener()).apply {
            addItem(MkVarListItem(1, "源"))
        }
        views.add(mVar)

        mChildView = createListCard("视图",false)
        // The add button opens a blank dialog. An empty result is ignored; otherwise the returned
        // EON text becomes the name of a new type 3 row.
        mChildView.btnAdd.setOnClickListener {
            showEditDialog("") {
                if (it.isEmpty()) return@showEditDialog
                mChildView.addItem(EdListItem(3, it))
            }
        }
        mChildView.listView.nAdapter?.setOnItemClickListener { _, view, position ->
            val item = mChildView.listView.items[position] ?: return@setOnItemClickListener
            val ls = ArrayList<String>()
            ls.addAll(listOf(App.getString(R.string.编辑), App.getString(R.string.删除)))
            // The when below matches the tapped entry by its string, so the menu labels and the
            // branch labels must stay identical.
            DiaUtils.showListMenu(mChildView.listView.downX, b_2.a(view, "getY(view)"), ls) { i ->
                when (ls[i]) {
                    App.getString(R.string.编辑) -> showEditDialog(item.name) {
                        item.name = it
                        mChildView.listView.re(position)
                    }
                    App.getString(R.string.删除) -> DiaUtils.showConfirm(App.getString(R.string.删除确认)) {
                        // Only a confirm result of 0 removes the row.
                        if (it == 0) mChildView.listView.remove(position)
                    }
                }
            }
        }
        // setup is called after the click handlers are attached.
        mChildView.setup()
        views.add(mChildView)

        // With a null node, as for a new module, the default rows and the seeded 源 item remain.
        if(node != null){
            node.getEONObj("属性")?.let {
                // Stored attribute values are copied into the matching rows, then the whole list
                // is redrawn.
                EdListUtils.readValues(mAttr.listView.getList(),it)
                mAttr.listView.re()
            }

            node.getArrayObj("界面操作")?.let {
                mViewVar.load(it)
            }


            //获取数据
            node.getArrayObj("数据")?.let {
                mVar.load(it)
            }

            node.getArrayObj("视图")?.let {
                // Only EONNode elements are kept, each turned into text for a row name; any other
                // element in the array is skipped.
                it.datas.forEach {
                    if(it is EONNode){
                        mChildView.addItem(EdListItem(3,it.toString()))
                    }
                }
            }
        }

        return views
    }

    /**
     * Keys mirror those read in createViews.
     */
    override fun saveToNode(): EONNode {
        val n = EONNode()

        //保存属性数据
        n["属性"] = EdListUtils.toNode(mAttr.listView.getList())

        // 数据 is omitted when the data card is empty, while 视图 is written even when it is empty.
        if(mVar.dataList.size != 0)
        n["数据"] = mVar.toNode()


        val arr = ARRNode()
        mChildView.listView.getList().forEach {
            // Each child row's name, its EON text, is wrapped in a NodeStr.
            arr.put(NodeStr(it.name))
        }
        n["视图"] = arr


        n["界面操作"] = mViewVar.toNode()

        return n
    }

    override fun getVarCard(): KrCardData? {
        return mVar
    }


    /**
     * Cancel closes the dialog without calling callback. OK calls it with the serialised rows.
     */
    fun showEditDialog(code: String,callback:(code:String)->Unit){

        val view = View.inflate(ctx,R.layout.qr_xianxingmianban_zi_layout,null)
        view.findViewById<View>(R.id.btnHelp).visibility = View.GONE

        val edlistView = view.findViewById<EdListView>(R.id.lv)

        edlistView.nAdapter?.onTextChange = {str,i->
            edlistView.items[i].value = str
        }
        edlistView.nAdapter?.setOnItemClickListener { _, itemView, position ->
            val item = edlistView.items[position] ?: return@setOnItemClickListener
            // Position 0 is always 引用, because fillListFromCode adds it first.
            if (position == 0) {
                // pick the referenced module, then rebuild the field list for it
                kr.selectModule(edlistView.downX, b_2.a(itemView, "getY(view)"), "") { ref ->
                    edlistView.setItemValue(position, ref)
                    // Current values are snapshotted before the rows are rebuilt, so values of
                    // rows that the new list still has carry over. For example, switching 引用 from
                    // #图片框 to #文本框 keeps 宽 but drops 圆角.
                    val eon = EON()
                    edlistView.getList().forEach {c->
                        eon[c.name] = if(c.type == 1)ToolUtils.toNumber(c.value)else c.value
                    }
                    fillListFromCode(edlistView, eon.toString())
                }
            } else if (item.type == 12) {
                DiaUtils.showMenu(edlistView.downX, b_2.a(itemView, "getY(view)"), { i ->
                    if (i == 0) {
                        App.withActivity {
                            var color = 0
                            try {
                                // If a_2.i throws on the current value, the picker starts at 0.
                                color = kotlin.reflect.full.a_2.i(item.value)
                            } catch (e: Exception) {
                            }
                            Widget.showColorPicker(color, false) { picked ->
                                item.value = kotlin.reflect.full.a_2.f(picked)
                                edlistView.re(position)
                            }
                        }
                    }
                }, App.getString(R.string.颜色选择器))
            }
        }


        fillListFromCode(edlistView,code)

        DiaUtils.showViewDialog(view) { dialog, ctx ->
            view.findViewById<View>(R.id.btn0).setOnClickListener {
                // An empty 引用 blocks saving with a toast and leaves the dialog open.
                if(edlistView.getList()[0].value.isEmpty()){
                    DiaUtils.toast(App.getString(R.string.引用模块不可为空))
                    return@setOnClickListener
                }
                // numeric fields are stored as numbers
                val eon = EON()
                // Type 1 rows are converted with ToolUtils.toNumber, so numbers are saved as
                // numbers rather than text.
                edlistView.getList().forEach {c->
                    eon[c.name] = if(c.type == 1)ToolUtils.toNumber(c.value)else c.value
                }
                callback(eon.toString(true, false, true))
                dialog.dismiss()
            }
            view.findViewById<View>(R.id.btn1).setOnClickListener { dialog.dismiss() }
        }
    }


    /**
     * Rebuilds the rows in a fixed order: 引用, then kind-specific rows, then six common rows. It
     * then fills every row from the parsed code text.
     */
    fun fillListFromCode(edlistView: EdListView,code: String){
        edlistView.clear()
        edlistView.add(EdListItem(0,"引用"))

        val eon = EONNode(code)
        eon.getStr("引用")?.let { str ->
            if(str.startsWith("#")){
                when(str.substring(1)){
                    "图片框"->{
                        edlistView.add(EdListItem(1,"圆角"))
                        edlistView.add(EdListItem(12,"图片"))
                    }
                    "文本框"->{
                        edlistView.add(EdListItem(12,"文本"))
                        edlistView.add(EdListItem(12,"字体颜色"))
                        edlistView.add(EdListItem(1,"字体大小"))
                    }
                }
            }
        }

        edlistView.add(EdListItem(1,"宽"))
        edlistView.add(EdListItem(1,"高"))
        edlistView.add(EdListItem(12,"底色"))
        edlistView.add(EdListItem(12,"外距","","左,上,右,下 或仅填一个数"))
        edlistView.add(EdListItem(12,"内距","","左,上,右,下 或仅填一个数"))
        edlistView.add(EdListItem(1,"权重"))

        for (c in edlistView.getList()){
            // A key missing from the code text yields an empty value.
            val v = eon[c.name] ?: ""
            // Values are flattened to text: a stored number 100 under 宽 becomes "100", node types
            // give their value or code, and anything else uses toString.
            c.value = when (v) {
                is Number, is Boolean -> v.toString()
                is String -> v
                is StrNode -> v.value
                is NumNode -> v.value.toString()
                is E3Node -> v.value
                is JsNode -> v.value
                is E2Node -> v.value
                is LayoutNode -> v.code
                else -> v.toString()
            }
        }
        // One redraw is done after all values are set, rather than one redraw per row.
        edlistView.re()

    }

}
