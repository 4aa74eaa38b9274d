/*
 * Builds an editor panel with three cards: a variable card, a list of input boxes and a list of
 * buttons. createViews makes the cards, attaches an edit/delete menu to the rows of both lists,
 * and then fills them from a stored EONNode under the keys "数据", "输入框" and "按钮". toEONNode writes
 * the same keys back. Each list row keeps its settings as EON text in item.name: input rows hold
 * 标题 and 变量名, and button rows hold 标题 and 视图, which come from layoutDia. createViews must run
 * first, because getCardData and toEONNode read the lateinit cards that only createViews assigns.
 */
package cn.obsavan.extend.studio.mk._layout.sousuo

import android.support.v4.media.a_2
import android.view.View
import android.widget.EditText
import androidx.constraintlayout.core.parser.b_2
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.extend.studio.kr.KrContext
import cn.obsavan.extend.studio.mk.MKR
import cn.obsavan.extend.studio.mk.card.KrCardData
import cn.obsavan.extend.studio.mk.card.ListCardView
import cn.obsavan.extend.studio.mk.card.MkVarListItem
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.ToolUtils
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.token.ARRNode
import cn.nr19.jian.token.EONNode
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView

class QrSouSuoMianBan constructor(krContext: KrContext) : MKR(krContext) {

    /**
     * The three cards are assigned only in createViews, so reading them before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mVar: KrCardData
    lateinit var mInputVf: ListCardView
    lateinit var mBtnVf: ListCardView

    override fun getCardData(): KrCardData? {
        return mVar
    }

    override fun createViews(data: EONNode?) : MutableList<View> {
        val list= mutableListOf<View>()
        run List@{

            // Starts the variable card with a single type-1 entry named "源"; loadVars may add
            // stored variables to it later.
            mVar = KrCardData(ctx, getMkListener())
            mVar.addVar(MkVarListItem(1,"源"))
            list.add(mVar)

            mInputVf = createListCard("输入框",false)
            mInputVf.btnAdd.setOnClickListener { showAddInputDialog() }
            // 输入框
            mInputVf.listView.nAdapter?.setOnItemClickListener { _, vw, index ->
                val item = mInputVf.listView.list[index] ?: return@setOnItemClickListener
                // The menu labels are compared with the same resource strings in the when below,
                // so the edit and delete branches depend on those strings staying identical.
                val ls = arrayListOf<String>()
                ls.addAll(listOf(
                    App.getString2(R.string.编辑),
                    App.getString2(R.string.删除)
                ))

                DiaUtils.showListMenu(
                    mInputVf.listView.downX,
                    b_2.a(vw,"getY(view)"),
                    ls
                ) { i ->
                    val s = ls[i]
                    when (s) {
                        App.getString2(R.string.编辑) -> {
                            // 编辑
                            val h = EON(item.name)

                            // Parses the row's text, fills both fields with the current 标题 and 变量名
                            // (an empty string if missing), and on confirm writes them back, saves
                            // the new text into item.name and redraws only that row.
                            DiaUtils.showTwoInputsWithValues(
                                App.getString2(R.string.编辑),
                                App.getString2(R.string.标题),
                                App.getString2(R.string.变量名),
                                h.getStr("标题") ?: "",
                                h.getStr("变量名") ?: "") { type1, type2 ->
                                h.put("标题", type1)
                                h.put("变量名", type2)
                                item.name = h.toString()
                                mInputVf.listView.re(index)
                            }
                        }
                        App.getString2(R.string.删除) -> {
                            // 删除
                            DiaUtils.showConfirm(App.getString2(R.string.删除确认)) {
                                // The row is removed only when the confirm callback reports 0.
                                if(it == 0)
                                    mInputVf.listView.removeItem(index)
                            }
                        }
                    }
                }
            }
            mInputVf.initView()
            list.add(mInputVf)

            mBtnVf = createListCard("按钮",false)
            mBtnVf.btnAdd.setOnClickListener {
                // Opens the button dialog with empty text so both fields start blank; an empty
                // result adds no row.
                layoutDia("") {
                    if(it.isEmpty()) return@layoutDia
                    mBtnVf.addItem(EdListItem(3,it))
                }
            }
            // 按钮
            mBtnVf.listView.nAdapter?.setOnItemClickListener { _, vw, index ->
                val item = mBtnVf.listView.list[index] ?: return@setOnItemClickListener
                val ls = arrayListOf<String>()
                ls.addAll(listOf(
                    App.getString2(R.string.编辑),
                    App.getString2(R.string.删除)
                ))

                DiaUtils.showListMenu(
                    mBtnVf.listView.downX,b_2.a(vw,"getY(view)"),
                    ls
                ) { i ->
                    val s = ls[i]
                    when (s) {
                        App.getString2(R.string.编辑) -> {
                            // 编辑
                            layoutDia(item.name) {
                                item.name = it
                                mBtnVf.listView.re(index)
                            }
                        }
                        App.getString2(R.string.删除) -> {
                            // 删除
                            DiaUtils.showConfirm(App.getString2(R.string.删除确认)) {
                                if(it == 0)
                                    mBtnVf.listView.removeItem(index)
                            }
                        }
                    }
                }
            }
            mBtnVf.initView()
            list.add(mBtnVf)

            // With no stored data the cards are still returned, just empty.
            if(data == null) return@List

            data.getArrayObj("数据")?.let {
                mVar.loadVars(it)
            }

            // Only EONNode elements of the array become rows, each stored as its text form; other
            // element kinds are skipped.
            data.getArrayObj("输入框")?.let {
                it.datas.forEach { it2 ->
                    if(it2 is EONNode) {
                        mInputVf.addItem(EdListItem(3, it2.toString()))
                    }
                }
            }


            // Buttons load the same way as input boxes.
            data.getArrayObj("按钮")?.let {
                it.datas.forEach {
                    if(it is EONNode) {
                        mBtnVf.addItem(EdListItem(3, it.toString()))
                    }
                }
            }

        }
        return list
    }

    override fun toEONNode(): EONNode {
        val eon = EONNode()
        // "数据" is left out when the variable card holds no entries, but "输入框" and "按钮" are always
        // written, even as empty arrays.
        if(mVar.dataList.size != 0) {
            eon.put("数据",mVar.toNode())
        }
        val inpArr = ARRNode()

        mInputVf.listView.list.forEach {
            // Row names, the text form of each loaded EONNode, go back out as that EONNode.
            inpArr.put(EONNode(it.name))

        }
        eon.put("输入框",inpArr)

        // Button rows are written back the same way as input rows.
        val btnArr = ARRNode()
        mBtnVf.listView.list.forEach {
            btnArr.put(EONNode(it.name))
        }
        eon.put("按钮",btnArr)

        return eon
    }

    // 输入框的添加对话框
    private fun showAddInputDialog() {
        // Asks for 标题 and 变量名. A row is added only when both are non-empty; otherwise a toast is
        // shown and nothing changes.
        DiaUtils.showTwoInputs(
            App.getString2(R.string.添加),
            App.getString2(R.string.标题),
            App.getString2(R.string.变量名),
            null,null,null,null,
                1,
            ) { type1: String, type2: String ->
            if(type1.isNotEmpty() && type2.isNotEmpty()) {
                val eon = EON()
                eon.put("标题",type1)
                eon.put("变量名",type2)
                // Stored as the EON's text so the row matches what createViews loads and what
                // toEONNode parses back.
                mInputVf.addItem(EdListItem(3,eon.toString(true)))
            } else {
                App.toast(App.getString2(R.string.值不可为空))
            }
        }
    }

    // 编辑窗口
    fun layoutDia(s: String, callback: (String) -> Unit) {
        // Shows a two-row dialog for a button and hands the result to callback as EON text.
        val lo = View.inflate(ctx, R.layout.qr_xianxingmianban_zi_layout, null)
        lo.findViewById<View>(R.id.btnHelp).visibility = View.GONE

        val lv = lo.findViewById<EdListView>(R.id.lv)
        // Copies each edit back into its item, so the list holds the current text when the confirm
        // button reads it.
        lv.nAdapter?.onValueChange = { t, index ->
            lv.getList()[index].value = t
        }
        // A tap on row 1 opens krContext.selectView at the touch position and writes the chosen
        // value into that row.
        lv.nAdapter?.setOnItemClickListener { _, view, position ->
            if (lv.getList()[position] != null) {
                if (position == 0) {
                    val v = lv.nAdapter?.getViewByPosition(position, R.id.value)
                    if (v is EditText) {
                        a_2.n(v, true, v, false)
                    }
                } else if (position == 1) {
                    krContext.selectView(lv.downX, b_2.a(view, "getY(view)"), "") {
                        lv.setItemValue(position, it)
                    }
                }
            }
        }
        // The order matters: the click handler and the prefill below use position 0 for 标题 and
        // position 1 for 视图.
        lv.addItem(EdListItem(12, "标题"))
        lv.addItem(EdListItem(0, "视图"))
        // Confirm rejects an empty 标题. Otherwise every row is put into the EON, and only type-1
        // rows go through ToolUtils.parseValue. These rows are types 12 and 0, so both are stored
        // as raw text; for example, 标题 "a" and 视图 "b" give an EON with those two strings.
        DiaUtils.showViewDialog(lo) { dialog, _ ->
            lo.findViewById<View>(R.id.btn0).setOnClickListener {
                if (lv.getList()[0].value.isEmpty()) {
                    DiaUtils.showMessage(App.getString2(R.string.引用模块不可为空))
                } else {
                    val eon = EON()
                    lv.getList().forEach {
                        eon.put(it.name,
                            if (it.type != 1) it.value else
                                ToolUtils.parseValue(it.value)
                        )
                    }
                    // The callback runs before the dialog closes; btn1 closes the dialog without
                    // calling it.
                    callback(eon.toString(true, false, true))
                    dialog.dismiss()
                }
            }
            lo.findViewById<View>(R.id.btn1).setOnClickListener { dialog.dismiss() }
        }
        // Prefill runs after the dialog is shown and is skipped for new buttons, whose text is
        // empty.
        if (s.isNotEmpty()) {
            val eon = EON(s)
            lv.setItemValue(0, eon.getStr("标题"))
            lv.setItemValue(1, eon.getStr("视图"))
        }
    }

}
