/*
 * Shows a card with an indented RecyclerView list of variables and converts that list to and from
 * ARRNode trees. dataList holds the rows in depth-first order, with level as the indent, while
 * each row's child list holds the tree itself; reorderTree rebuilds dataList from those child
 * lists. loadNodes merges an incoming ARRNode into the current top-level rows. toARRNode works
 * back through getVarList and toNode, turning rows that have children into FORX nodes.
 */
package cn.obsavan.extend.studio.mk.card

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import app.browser.ViewClickListener
import app.callback.ClickListener
import app.renroto.JianEval
import app.files.CommonUtils
import app.text.CompositeSource
import card.CardHolder
import app.action3.ActionDispatcher

import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DialogUtils2
import cn.obsavan.apps.utils.LambdaDispatcher
import cn.obsavan.apps.utils.ListCardBuilder
import cn.obsavan.extend.studio.coder.web_element_tool.MkVarElementToolsView
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.ListAddAction
import cn.obsavan.toolutils.manager.ILinearLayoutManager
import cn.obsavan.toolutils.utils.recycler_adapter_touchhelper.SwipeRevealCallback
import cn.nr19.jian.token.ARRNode
import cn.nr19.jian.token.BooleanNode
import cn.nr19.jian.token.E2Node
import cn.nr19.jian.token.E3Node
import cn.nr19.jian.token.ENode
import cn.nr19.jian.token.EONJNode
import cn.nr19.jian.token.FORX
import cn.nr19.jian.token.JsNode
import cn.nr19.jian.token.NVarNode
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.NumNode
import cn.nr19.jian.token.StrNode

import functions.ValueCallback2

import cn.wellalix.widget.listview.ListItem

import studio.lantafen.AddItemCallback
import studio.lantafen.CardTouchListener
import studio.lantafen.ListHideClickListener
import studio.lantafen.VarListAdapter

@SuppressLint("ViewConstructor")
class KrCardData (context: Context, val listener: CompositeSource):LinearLayout(context) {
    var KEY = ""
    val dataList = arrayListOf<MkVarListItem>()
    @JvmField
    val listView: RecyclerView

    companion object {
        const val DEFAULT_VALUE = 0
        const val INITIAL_POS = 0

        // 将节点合并为变量项，同名的旧项保留其类型与子项
        fun mergeNodes(node: ARRNode, list: MutableList<MkVarListItem>): ArrayList<MkVarListItem> {
            val data = ArrayList<MkVarListItem>()
            for (n in node.datas) {
                if (n is EONJNode) {
                    var flag = false
                    // Only the first old item with the same name is used, and it is removed from
                    // list, so a name repeated in node matches an old item at most once; the
                    // caller's list is changed in place.
                    for (v in list) {
                        if (v.name == n.name) {
                            list.remove(v)
                            data.add(fromNode(n, v).apply {
                                this.type = v.type
                            })
                            flag = true
                            break
                        }
                    }
                    if (!flag) data.add(fromNode(n, null))
                } else {
                    // Entries that are not EONJNode become unnamed rows holding the node's type
                    // and its string form.
                    MkVarListItem().apply {
                        vtype = n.nodeType()
                        value = JianEval.toStr(n)
                        data.add(this)
                    }
                }
            }
            // Old items that no node matched are kept after the new ones. Example: node [a, b]
            // with list [b, c] gives [a, b with the old b's type and its children merged, c].
            data.addAll(list)
            return data
        }

        /**
         * A row with a child list becomes a FORX whose left is the row's own value, because the
         * isChild call skips the child check, and whose right holds every child. Children are
         * converted with isChild false, so a child with its own children becomes a nested FORX.
         * Named children are wrapped in EONJNode.
         */
        fun toNode(item: MkVarListItem, isChild: Boolean = false): Node? {
            if (!isChild && item.hasChild()) {
                val forx = FORX()
                forx.left = toNode(item, true)
                item.getChildList().forEach { sub ->
                    if (sub.hasChild()) {
                        toNode(sub, isChild)?.let { n ->
                            if (sub.name.isNotEmpty()) forx.right.add(EONJNode(sub.name, n))
                            else forx.right.add(n)
                        }
                    } else {
                        toNode(sub)?.let { n ->
                            if (sub.name.isNotEmpty()) forx.right.add(EONJNode(sub.name, n))
                            else forx.right.add(n)
                        }
                    }
                }
                return forx
            }
            return when (item.vtype) {
                ENode.c_jian -> E3Node(item.value)
                ENode.c_js -> JsNode(item.value)
                ENode.c_e2 -> E2Node(item.value)
                ENode.num ->  {
                    // A value containing a dot is read as a double, otherwise as an int. An int of
                    // 0 yields null, which toARRNode and the child loop above skip. Text that is
                    // not a number throws NumberFormatException.
                    if (item.value.contains(".")) {
                        NumNode(item.value.toDouble())
                    } else if (item.value.toInt() == 0) null else NumNode(item.value.toInt())
                }
                // 真, or true in any letter case, gives true; any other text gives false.
                ENode.boolean_ -> BooleanNode(item.value == "真" || item.value.equals(
                    "true",
                    true
                ))
                else -> StrNode(item.value)
            }
        }

        /**
         * For a FORX, the row takes its value and type from left, with an empty E3Node used when
         * left is null, and its children from right. When item is given, those children are merged
         * with item's children, so children with matching names keep their old types.
         */
        fun fromNode(node: EONJNode, item: MkVarListItem?): MkVarListItem {
            val item1 = MkVarListItem().apply {
                name = node.name
                vtype = node.value?.nodeType()?: ENode.value
            }
            if (node.value is FORX) {
                node.value.let {
                    var FORX_LEFT = (it as FORX).left
                    if (FORX_LEFT == null) FORX_LEFT = E3Node("")
                    item1.apply {
                        value = JianEval.toStr(FORX_LEFT)
                        vtype = FORX_LEFT.nodeType()
                    }

                    val arr = ARRNode()
                    it.right.apply {
                        arr.datas.addAll(it.right.datas)
                    }

                    item?.let {
                        item1.apply {
                            val cList = it.getChildList()
                            child = mergeNodes(arr, cList)
                            for (cItem in getChildList()) {
                                // Only direct children get a level here; flattenItem assigns every
                                // level again when loadNodes calls reorderTree.
                                cItem.level = if (item != null) it.level + 1 else 1
                            }
                        }
                    }

                    if (item == null) {
                        item1.apply {
                            child = mergeNodes(arr, arrayListOf())
                            for (cItem in getChildList()) {
                                cItem.level = 1
                            }
                        }
                    }
                }
            } else {
                // A null value is stored as the string form of an empty E3Node.
                item1.value = JianEval.toStr(node.value ?: E3Node(""))
            }
            return item1
        }

        //展开列表结构
        fun flattenItem(list: ArrayList<MkVarListItem>, item: MkVarListItem, level: Int) {
            // Pre-order walk. Example: a level-0 row with children x and y, where x has child z,
            // gives rows in the order root 0, x 1, z 2, y 1.
            item.level = level
            list.add(item)
            if (item.hasChild()) {
                for (c in item.getChildList()) {
                    flattenItem(list, c, level + 1)
                }
            }
        }

        // 收集当前层级及其子项
        fun collectLevel(
            list: List<MkVarListItem>,
            startIndex: Int,
            level: Int,
            callback: ValueCallback2<List<MkVarListItem>, Any?>
        ): Int {
            // Walks the flat list from startIndex and returns the index of the first row shallower
            // than level, or the list size. Deeper runs go to a recursive call with their own
            // ListAddAction callback. Example: levels [0,1,1,0] from index 0 at level 0 collect
            // row 0, recurse at level 1 over rows 1 and 2 (which returns 3), collect row 3, then
            // invoke callback with rows 0 and 3 and return 4.
            var i = startIndex
            val data = arrayListOf<MkVarListItem>()
            while (i < list.size) {
                val current = list[i]
                if (current.level == level) {
                    data.add(current)
                    i++
                } else if (current.level < level) {
                    callback.invoke(data)
                    return i
                } else if (current.level > level) {
                    i = collectLevel(list, i, level + 1, ListAddAction(data, 2))
                }
            }
            callback.invoke(data)
            return i
        }

        //显示元素工具箱
        fun showElementTools(data: KrCardData, context: Context) {
            // With no rows, the user is asked to define variables first and no tools view is
            // created.
            if (data.dataList.size == 0) {
                DialogUtils2.showMessage(App.getString2(R.string.请先定义变量))
                return
            }

            // The tools view is created once and reused on later calls.
            if (data.mktoolerTools == null) {
                data.mktoolerTools = MkVarElementToolsView(context)
            }
            val list = data.getVarList()
            data.mktoolerTools!!.apply {
                val toolsCallback = CardHolder(data)
                itemList = list
                cardHolder = toolsCallback
                // 默认选中最后一个已命名的文本变量
                if (list.isNotEmpty()) {
                    for (item in list) {
                        if (item.name.isNotEmpty() && item.vtype == ENode.str) {
                            selectedItem = item
                            ttItemName.text = item.name
                        }
                    }
                }
                setUrl(null)
            }
            App.withActivity(ActionDispatcher(data, 15)::invoke)
        }
    }

    var mktoolerTools: MkVarElementToolsView? = null
    /**
     * Fills list through the callback that collectLevel invokes with the level-0 run of dataList;
     * toARRNode and showElementTools both read the result.
     */
    private fun getVarList(): ArrayList<MkVarListItem> {
        val list = ArrayList<MkVarListItem>()
        collectLevel(dataList, 0, 0, ListAddAction(list, 1))
        return list
    }

    /**
     * Position -1 appends and sameLevel inserts exactly at position. Otherwise the insert point
     * moves past the rows after position that are deeper than item. Example: for levels [0,1,1,0]
     * and position 0, an item at level 0 goes to index 3, after the first row's subtree, while an
     * item at level 1 goes to index 1.
     */
    fun insertItem(position: Int, item: MkVarListItem, sameLevel: Boolean = false) {
        if (position == -1) {
            dataList.add(item)
        } else if (sameLevel) {
            dataList.add(position, item)
        } else {
            var p = position + 1
            while (p < dataList.size && dataList[p].level > item.level) {
                p += 1
            }
            dataList.add(p, item)
        }
        refreshList()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun refreshList() {
        App.withActivity(io.ktor.client.a_2(this, 18)::invoke)
    }

    val varNames: List<NVarNode>
        get() {
            val list = arrayListOf<NVarNode>()
            for (i in dataList) {
                // Only named top-level rows become variable names; deeper rows and unnamed rows
                // are left out.
                if (i.level == 0) {
                    if (i.name.isNotEmpty())
                        list.add(NVarNode().apply { name = i.name })
                }
            }
            return list
        }

    /**
     * Named rows are stored as EONJNode pairs and unnamed rows as bare nodes; a row whose toNode
     * result is null is left out.
     */
    fun toARRNode(): ARRNode {
        val vList = getVarList()
        val mARR = ARRNode()
        for (item in vList) {
            toNode(item)?.let {
                if (item.name.isNotEmpty()) mARR.put(EONJNode(item.name, it))
                else mARR.put(it)
            }
        }
        return mARR
    }

    /**
     * Rows reach the new list only through a level-0 row and its child lists, so both the flat
     * order and every level are rebuilt from the tree.
     */
    fun reorderTree() {
        var list = arrayListOf<MkVarListItem>()
        for (i in dataList) {
            if (i.level == 0)
                flattenItem(list, i, 0)
        }
        dataList.apply {
            clear()
            addAll(list)
        }
        refreshList()
    }

    /**
     * The current top-level rows act as the old items, so rows matching an incoming name keep
     * their type and have their children merged. Unmatched old rows stay after the new ones, and
     * reorderTree then expands the merged tree.
     */
    fun loadNodes(node: ARRNode) {
        var list = arrayListOf<MkVarListItem>()
        for (i in dataList) {
            if (i.level == 0) list.add(i)
        }
        dataList.apply {
            clear()
            addAll(mergeNodes(node, list))
        }
        reorderTree()
    }

    /**
     * KEY keeps the first name it is given while it is empty, but the title text changes on every
     * call.
     */
    fun setName(t: String) {
        if (KEY.isEmpty()) KEY = t
        findViewById<TextView>(R.id.ttName)?.let {
            it.text = t
        }
    }

    @JvmField
    val listAdapter: VarListAdapter
    var downX = 0f
    var downY = 0f

    init {
        View.inflate(context, R.layout.qr_card_datalist, this)

        // listView must be found before the adapter and the touch helper are attached to it.
        listView = findViewById(R.id.listView)
        listView.layoutManager = ILinearLayoutManager(context)
        //去除动画
        listView.itemAnimator?.changeDuration = 0L
        listView.itemAnimator?.addDuration = 0L
        listView.itemAnimator?.removeDuration = 0L

        listAdapter = VarListAdapter(R.layout.kz_mk_varlist_item_v, dataList).apply {
            App.getColor(R.color.back)
            App.getColor(R.color.back2)
        }
        ItemTouchHelper(
            SwipeRevealCallback(
                listAdapter,
                CommonUtils.dpToPx(180),
                CommonUtils.dpToPx(150)
            )
        ).attachToRecyclerView(listView)
        listView.adapter = listAdapter
        listAdapter.bindRecycler(listView)

        listView.overScrollMode = View.OVER_SCROLL_NEVER
        listView.setHasFixedSize(true)
        //设置组件
        findViewById<View>(R.id.btnHide)!!.setOnClickListener(
            ViewClickListener(
                this,
                17
            )
        )
        findViewById<View>(R.id.btnAdd)!!.setOnClickListener(
            ListHideClickListener(
                this,
                0
            )
        )
        listView.addOnItemTouchListener(CardTouchListener(this))
        listAdapter.apply {
            clickListener = org.mozilla.javascript.tools.shell.a_2(this@KrCardData, 5)
            longClickListener = LambdaDispatcher(this@KrCardData, 16)
        }
        findViewById<View>(R.id.btnElementTools).setOnClickListener(
            ClickListener(this, context, 3)
        )


        setNestedScrollingEnabled(true)
        listAdapter.setDragEnabled(false)
        // KEY is cleared after setup, so the next setName call sets it.
        KEY = ""
    }

    /**
     * GONE takes the button out of the layout as well as hiding it.
     */
    fun hideElementTools() {
        findViewById<View>(R.id.btnElementTools).visibility = View.GONE
    }

    /**
     * The two options come in a fixed order, variable then script. index, level and same go to
     * AddItemCallback, and the last stored downX and downY are passed to ListCardBuilder.
     */
    fun showAddMenu(index: Int, level: Int, same: Boolean = false) {
        val downX = this.downX
        val downY = this.downY
        val callback = AddItemCallback(index, this, level, same)
        val arrays = arrayOf(
            App.getString2(R.string.变量),
            App.getString2(R.string.脚本)
        )
        val list = ArrayList<Any>()
        var i = 0
        while (i < arrays.size) {
            list.add(ListItem(arrays[i])); i++
        }
        App.withActivity(ListCardBuilder(list, 0, downX, downY, callback)::invoke)
    }

}
