/*
 * Edits one layout panel node in the studio. createCards builds four cards: attributes, child
 * layouts, UI actions and data variables. It then fills them from an existing node, and toEONNode
 * writes the same keys back. Each child layout is kept as EON text in a row name of the child card
 * and is edited through a dialog whose rows depend on the chosen reference. The lateinit card
 * fields are set only by createCards, so getVarCard, toEONNode and every click handler must run
 * after it.
 */
package cn.obsavan.extend.studio.mk._layout.TabMainBan

import android.app.Dialog
import android.view.View
import android.widget.EditText
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.utils.Widget
import cn.obsavan.extend.studio.searchengine.EditorListener
import cn.obsavan.extend.studio.mk.BaseTabBan
import cn.obsavan.extend.studio.mk.EventCardHost
import cn.obsavan.extend.studio.mk.card.ConfCard
import cn.obsavan.extend.studio.mk.card.KrCardData
import cn.obsavan.extend.studio.mk.card.MkVarListItem
import app.action4.EditorNodeUtils
import cn.obsavan.mbrowser.R
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.token.ARRNode
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.NodeStr
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListUtils
import cn.nr19.u.view.list.list_ed.EdListView
import color.ColorUtils
import app.files.CommonUtils

class QrTabMianBan(mEdit: EditorListener) : BaseTabBan(mEdit) {


    companion object {

        /**
         * Index 0 is the default direction for the attribute card, and a picker index maps
         * straight into this list, so order matters.
         */
        @JvmField
        val DIRECTION_OPTIONS = listOf("水平", "垂直")
    }

    /**
     * All four lateinit cards are assigned in createCards; reading one earlier throws.
     */
    lateinit var mAttr: ConfCard
    /**
     * Each row's name holds the full EON text of one child layout, as produced by the layout
     * dialog.
     */
    lateinit var mChildView: ConfCard
    lateinit var mVar: KrCardData
    /**
     * Saved under 界面操作 on every call to toEONNode, even when empty.
     */
    lateinit var mViewVar: KrCardData

    /**
     * 显示排版子项弹出菜单
     */
    private fun showChildItemMenu(item: EdListItem, position: Int) {
        // The picked option is matched back by its text, so this list and the comparisons below
        // must use the same string resources.
        val options = arrayListOf(
            App.getString(R.string.编辑),
            App.getString(R.string.删除)
        )

        DiaUtils.showRadioListItemsDialog(
            mChildView.listView.downX,
            mChildView.listView.downY,
            options
        ) { index ->
            val selectedOption = options[index]
            if (selectedOption == App.getString(R.string.编辑)) {
                // Reopens the editor with the stored EON text, replaces it in place and redraws
                // only this row.
                showLayoutDialog(item.name) {
                    item.name = it
                    mChildView.listView.re(position)
                }
            } else if (selectedOption == App.getString(R.string.删除)) {
                DiaUtils.alert(App.getString(R.string.删除确认)) {
                    // Alert index 0 counts as confirmation; any other answer keeps the child.
                    if (it == 0) {
                        mChildView.listView.remove(position)
                    }
                }
            }
        }
    }

    /**
     * Opens the child editor prefilled from name (EON text, or empty for a new child). listener
     * gets the serialized result only after confirmClick accepts it, and the cancel button
     * dismisses without calling it.
     */
    fun showLayoutDialog(name: String, listener: (String) -> Unit) {
        val view = View.inflate(ctx, R.layout.qr_xianxingmianban_zi_layout, null)
        view.findViewById<View>(R.id.btnHelp).setOnClickListener {
            Widget.helpDialog(
                App.getString(R.string.帮助),
                "",
                App.getString(R.string.mk_qrma)
            )
        }
        val lv = view.findViewById<EdListView>(R.id.lv)
        // Typed text is written into the item so that later serialization sees it.
        lv.nAdapter?.onValueChanged = { s, i -> lv.getItem(i).value = s }
        lv.nAdapter?.setOnItemClickListener { _, v, p ->
            onLayoutItemClick(lv, v, p)
        }
        fillLayoutList(lv, name)
        // Buttons are wired inside the callback because both handlers need the dialog to dismiss
        // it.
        DiaUtils.showViewDialog(view) { dialog, _ ->
            val btn0 = view.findViewById<View>(R.id.btn0)

            btn0.setOnClickListener { confirmClick(lv, listener, dialog) }

            val btn1 = view.findViewById<View>(R.id.btn1)
            btn1.setOnClickListener { dialog.dismiss() }
        }
    }

    private fun onLayoutItemClick(
        nAdapter: EdListView,
        v: View,
        position: Int
    ) {
        val item = nAdapter.getItem(position) ?: return
        // Row 0 is always the reference row, added first by fillLayoutList.
        if (position == 0) {
            mEdit.showRefMenu(nAdapter.downX, v.y, "") {
                nAdapter.setItemValue(position, it)
                // After a new reference is picked, all rows are serialized and rebuilt so the
                // fields for that reference type appear. Values whose names still exist are
                // carried over by fillParamValues.
                val a = EdListUtils.toEon(nAdapter.getList()).toString()
                fillLayoutList(nAdapter, a)
            }
        } else {
            val type = item.type
            when (type) {
                // Every type-12 row offers the colour picker, including 标题 and 变量名, since
                // fillLayoutList also gives them type 12.
                12 -> {
                    DiaUtils.showRadioStringDialog(
                        nAdapter.downX,
                        v.y,
                        { o: Int ->
                            if (o == 0) {
                                var color = 0
                                try {
                                    color = ColorUtils.rgbString2Int(item.value.toString())
                                } catch (e: Exception) {
                                    // 无法解析的颜色按 0 处理
                                }
                                Widget.showColorPicker(color) {
                                    // The picked int is stored back as an RGB string, the same
                                    // form parsed above.
                                    item.value = ColorUtils.int2RgbString(it)
                                    nAdapter.re(position)
                                }
                            }
                        }, App.getString(R.string.颜色选择器)
                    )
                }
            }
        }

    }
    private fun showAddChildDialog(){
        showLayoutDialog(""){
            // An empty result adds nothing; otherwise the EON text becomes a new type-3 row.
            if (it.isEmpty()) return@showLayoutDialog
            mChildView.addItem(EdListItem(3,it))
        }
    }
    private fun onAttrItemClick(position: Int){
        val item = mAttr.listView.getItem(position)?:return
        // The direction row takes its value from the fixed list; picking index 1, for example,
        // stores 垂直.
        if (item.name == App.getString(R.string.方向)){
            DiaUtils.showRadioListItemsDialog(mAttr.listView.downX,mAttr.listView.downY,DIRECTION_OPTIONS) {
                item.value = DIRECTION_OPTIONS.get(it)
                mAttr.listView.re(position)
            }

        }else{
                // Other rows are free text: focus the value field, move the cursor to the end and
                // toggle the keyboard.
                val view = mAttr.listView.nAdapter?.getViewByPosition(position,R.id.value)
                if (view is EditText){
                    view.requestFocus()
                    view.isFocusable = true
                    view.setSelection(view.text.length)
                    CommonUtils.toggleKeyboard(view.context, view, false)
                }

        }
    }

    /**
     * 确认点击处理
     */
    private fun confirmClick(
        nListView: EdListView,
        listener: (String) -> Unit,
        dialog: Dialog
    ) {
        // The first row is the reference; if it is empty, confirmation is refused and the dialog
        // stays open.
        val url = nListView.getList()[0].value.toString()
        if (url.isEmpty()) {
            DiaUtils.showToast(App.getString(R.string.引用模块不可为空))
            return
        }
        // Serializes all rows into one EON string for the caller.
        listener.invoke(EdListUtils.toEon(nListView.getList()).toString(true, false, true))
        dialog.dismiss()
    }

    /**
     * Rebuilds the rows from EON text s. For example, 引用 = #文本框 yields 引用, 文本, 字体颜色, 字体大小, 标题,
     * 变量名. A reference without # or with another name yields only 引用, 标题, 变量名.
     */
    fun fillLayoutList(nListView: EdListView, s: String) {
        nListView.clear()
        nListView.add(EdListItem(0, "引用"))

        val eon = EON(s)
        val refValue = eon.getStr("引用")

        // A missing reference or one without # adds no type-specific rows.
        if (refValue != null && refValue.startsWith("#")) {
            val e = refValue.substring(1)
            when (e) {
                "图片框" -> {
                    nListView.add(EdListItem(1, "圆角"))
                    nListView.add(EdListItem(12, "图片"))
                }
                "文本框" -> {
                    nListView.add(EdListItem(12, "文本"))
                    nListView.add(EdListItem(12, "字体颜色"))
                    nListView.add(EdListItem(1, "字体大小"))
                }
            }
        }

        nListView.add(EdListItem(12, "标题", "", "若标题即引用文件名则无需更改"))
        nListView.add(EdListItem(12, "变量名", "", "详细使用介绍请查看帮助"))

        // Values are filled after every row exists, so each row, the reference included, gets its
        // stored value.
        fillParamValues(nListView, eon)

        nListView.refresh()
    }

    /**
     * 填充参数值
     */
    private fun fillParamValues(nListView: EdListView, eon: EON) {
        for (item in nListView.getList()) {
            // Keys missing from the EON become empty strings, not null.
            item.value = (eon.getStr(item.name, true) ?: "").toString()
        }
    }


    /**
     * Exposes the data variable card; valid only after createCards.
     */
    override fun getVarCard(): KrCardData? {
        return mVar
    }

    /**
     * The returned list gives the display order: attributes, children, UI actions, data.
     */
    override fun createCards(node: EONNode?): ArrayList<Any> {
        val cards = arrayListOf<Any>()

        // 属性卡片
        mAttr = createCard(App.getString(R.string.属性), true).apply {
            listView.add(EdListItem("方向", App.getString(R.string.方向), DIRECTION_OPTIONS[0], 0))
            listView.nAdapter?.setOnItemClickListener { _, _, position ->
                onAttrItemClick(position)
            }
            listView.nAdapter?.onValueChanged = { value, position ->
                listView.getList()[position].value = value
            }
            listView.nAdapter?.onCheckedChanged = {
                    value, position ->
                listView.getItem(position).value = value.toString()
            }
        }
        cards.add(mAttr)

        // 视图卡片
        mChildView = createCard("视图", false).apply {
            btnAdd.setOnClickListener { showAddChildDialog() }
            listView.nAdapter?.setOnItemClickListener {
                _, _, position ->
                showChildItemMenu(listView.getItem(position), position)
            }
            showAddBtn()
        }

        cards.add(mChildView)

        mViewVar = KrCardData(ctx, EventCardHost(this))
        mViewVar.name = App.getString(R.string.界面操作)
        mViewVar.initView()
        cards.add(mViewVar)

        // 数据变量卡片
        mVar = KrCardData(ctx, EventCardHost(this))
        // The preset variable 源 comes before any loaded data.
        mVar.varItems.add(MkVarListItem(1, "源"))
        cards.add(mVar)

        // 填充现有节点数据
        node?.let {
            it.getEONObj("属性")?.let { attrEON ->
                EditorNodeUtils.applyNodeToItems(mAttr.listView.getList(), attrEON)
                mAttr.listView.refresh()
            }

            it.getArrayObj("界面操作")?.let { viewVarArr ->
                mViewVar.load(viewVarArr)
            }

            it.getArrayObj("数据")?.let { varArr ->
                mVar.load(varArr)
            }

            // Children may be stored as objects or strings, and both become EON text rows; other
            // entry types are skipped.
            it.getArrayObj("视图")?.let { viewArr ->
                viewArr.datas.forEach { childNode ->
                    if (childNode is EONNode) {
                        mChildView.listView.add(EdListItem(3, childNode.toString()))
                    } else if (childNode is NodeStr) {
                        mChildView.listView.add(EdListItem(3, childNode.value))
                    }
                }
            }
        }

        return cards
    }

    /**
     * Writes the keys that createCards reads.
     */
    override fun toEONNode(): EONNode {
        return EONNode().apply {
            put("属性", EditorNodeUtils.toNodeFromItems(mAttr.listView.getList()))

            // 数据 is left out when there are no data entries.
            if (mVar.dataList.size != 0) put("数据", mVar.toARRNode())

            val viewArray = ARRNode()
            // Each child's EON text is written as a string node, so children loaded as objects are
            // saved back as strings.
            mChildView.listView.getList().forEach { item ->
                viewArray.put(NodeStr(item.name))
            }
            put("视图", viewArray)


                put("界面操作", mViewVar.toARRNode())

        }
    }


}
