/*
 * KrCardFun is a card that shows a list of MKFun entries and lets the user add, edit, reorder and
 * delete them. Each list row stores its MKFun under the key "obj". setCardName chooses between
 * event mode and function mode. In event mode, adding or configuring a row goes through the host's
 * object select dialog. In function mode, it goes through a dialog where the user edits the name,
 * the "name:type" parameter tags, the return type and the notes. loadNodes fills the list from
 * EONNode data, and toArrNode turns the rows back into an ARRNode of EONNode entries.
 */
package cn.obsavan.extend.studio.mk._ev

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import cn.obsavan.apps.App
import cn.obsavan.extend.studio.coder.CodeContent
import cn.obsavan.extend.studio.coder.editor.jianr.selectdialog.JianObjectSelectDialog
import cn.obsavan.extend.studio.mk.EventCardHost
import cn.obsavan.extend.studio.mk.MKFun
import cn.obsavan.extend.studio.mk.listener.MkListener
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.listview.ListAdapter
import cn.obsavan.toolutils.listview.ListRow
import cn.obsavan.toolutils.listview.ListView
import cn.obsavan.toolutils.listview.TagListView
import cn.obsavan.toolutils.utils.DiaUtils
import cn.obsavan.toolutils.utils.FindViewUtils
import cn.obsavan.toolutils.utils.recycler_adapter_touchhelper.SimpleItemTouchHelperCallback
import cn.obsavan.toolutils.utils.DisplayUtils
import cn.nr19.jian.token.ARRNode
import cn.nr19.jian.token.E2Node
import cn.nr19.jian.token.E3Node
import cn.nr19.jian.token.ENode
import cn.nr19.jian.token.EONJNode
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.JsNode
import cn.nr19.jian.token.LeiNode
import cn.nr19.jian.token.NEventNode
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.ParNode
import cn.nr19.jian.token.ParTypeNode
import cn.nr19.jian.token.StrNode
import cn.nr19.jian.token.VarNode
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.n_2
import com.chad.library.adapter.base.BaseViewHolder
import java.util.Collections
import skin.SkinColors

@SuppressLint("ViewConstructor")
class KrCardFun(context: Context, host : EventCardHost) : LinearLayout(context) {
    /**
     * Only the first non-empty name passed to setCardName is stored here; later renames change the
     * title but not KEY.
     */
    var KEY : String = ""
    /**
     * Created on the first showEventSelector call and reused after that. showDataTypeSelector asks
     * the listener for a new dialog on every call instead.
     */
    var jianObjectSelectDialog : JianObjectSelectDialog? = null
    /**
     * The host supplies select dialogs, the LeiNode context and the code editor for every
     * interaction on this card.
     */
    val listener : MkListener = host
    val listView : ListView

    /**
     * Stays true until setCardName gets a name other than "事件". It decides whether the add and
     * config buttons open the event selector or the function dialog.
     */
    var eventMode = true

    // 按下位置
    var downX = 0f
    var downY = 0f

    init {
        inflate(context, R.layout.qr_card_event, this)
        listView = findViewById(R.id.listView)
        // The adapter is given listView.list as its rows. The rest of the card edits that list
        // directly and then calls re to refresh the view.
        val adp = Adapter(listView.list,R.layout.qr_ev_card_fun_item)
        // The label is lateinit in Adapter, so it must be set before convert runs. setCardName
        // later switches it between "听众" and "参数".
        adp.label = "听众"
        listView.bindAdapter(adp,1,false,false)

        findViewById<View>(R.id.btnHide).setOnClickListener(){
            visibility = GONE
        }

        listView.isNestedScrollingEnabled = true

        // convert attaches these ids to every row. Each click is routed to onItemButtonClick with
        // the row position.
        listView.nAdapter?.childClickIds = intArrayOf(R.id.btnUp,R.id.btnDown,R.id.btnConfig,R.id.btnNotes,R.id.btnDelete,R.id.ttName,R.id.ttNotes,R.id.ttCode)
        listView.nAdapter?.setOnItemChildClickListener { _, v, position ->
            onItemButtonClick(this, v, position)
        }

        listView.overScrollMode = View.OVER_SCROLL_NEVER
        listView.setHasFixedSize(true)

        // The callback holds the adapter, so drag reordering reaches Adapter.onItemMove.
        val dragCallback =
            SimpleItemTouchHelperCallback(
                listView.nAdapter!! as Adapter,
                DisplayUtils.dpToPx(180),
                DisplayUtils.dpToPx(130)
            )
        ItemTouchHelper(dragCallback).attachToRecyclerView(listView)

        // The add button picks its flow from eventMode when it is clicked, not when the card is
        // built.
        findViewById<View>(R.id.btnAdd).setOnClickListener {
            if (eventMode) {
                showEventSelector(DisplayUtils.getScreenX(it), DisplayUtils.getScreenY(it), null,
                    AddEventCallback(
                        this
                    )
                )
            } else {
                showFunEditDialog(null,
                    AddFunCallback(
                        this
                    )
                )
            }
        }
    }

    /**
     * Any name except "事件" puts the card in function mode, and the config button label becomes
     * "参数". Renaming back to "事件" restores event mode.
     */
    fun setCardName(name : String){
        if(KEY.isEmpty()) KEY = name
        val ttName = findViewById<TextView>(R.id.ttName)
        ttName.text = name
        eventMode = name == "事件"
        val adp = listView.nAdapter as Adapter
        if(!eventMode){
            adp.label = "参数"
        }else{
            adp.label = "听众"
        }
    }

    /**
     * Appends to whatever is already listed and does not clear first. Entries that are not EONNode
     * are skipped silently, and each kept node is converted through MKFun.fromEon.
     */
    fun loadNodes(ls : ArrayList<Node>){
        for(node in ls){
            if(node !is EONNode) continue
            val plug = MKFun.fromEon(node,true)
            val row = ListRow()
            row.put("obj",plug)
            listView.addItem(row)
        }
    }

    /**
     * 显示函数编辑页面，确定后回调
     */
    fun showFunEditDialog(item : MKFun?,l: (MKFun) -> Unit){
        // When an existing item is edited, that same instance is changed by the Yes button and
        // handed to the callback. A new MKFun is made only when item is null.
        val event = item ?: MKFun()
        val contentView = inflate(context, R.layout.mk_card_function_create, null)
        val nameEt = contentView.findViewById<TextView>(R.id.tdName)
        val parListView = contentView.findViewById<TagListView>(R.id.listPar)
        val rtBtn = contentView.findViewById<View>(R.id.btnReturnType)
        val rtTT = contentView.findViewById<TextView>(R.id.ttReturnType)
        val notes = contentView.findViewById<EditText>(R.id.tdNotes)

        // Parameter tags hold "name:type" text. The last tag, "  +  ", works as the add button.
        parListView.initStyle(R.layout.o_tag_max)
        parListView.setOnItemClickListener({ _, i, value ->
            val parts = value.getName2().split(":")
            if (parts.size == 2) {
                // 点击进入变量编辑
                DiaUtils.showInputAndSelect(parts[0],parts[1],{
                    selectReturnType(this, it)
                },"确定","删除"){ n, dialog, text0, text1 ->
                    if(n == 0) {
                        // Besides renaming the row, the cached tag view stored under "view" gets
                        // its label rewritten. This only happens when i is a valid index, so that
                        // view shows the new text.
                        value.setName(text0 + ":" + text1)
                        if(i >= 0 && i < parListView.mList.size){
                            val ls = parListView.mList
                            val itemView = ls[i].values["view"]
                            if(itemView != null && itemView is View) {
                                FindViewUtils.findTextView(R.id.name, itemView)
                                    ?.setText(ls[i].getName2())
                                itemView.requestLayout()
                            }
                        }
                        parListView.requestLayout()
                        dialog.dismiss()
                    }
                    else if(n==1) {
                        dialog.dismiss()
                    }
                    // 删除
                    else if(n == 2){
                        // Button index 2 is "删除". It asks for confirmation and removes the tag at
                        // i only when the answer is 0.
                        DiaUtils.showConfirm(StringUtils.getString(R.string.删除确认)){
                            if(it==0) {
                                parListView.remove(i)
                                dialog.dismiss()
                            }
                        }
                    }
                }
            } else {
                // 点击添加参数
                DiaUtils.showInputAndSelect("","通用",{
                    selectReturnType(this, it)
                },"添加",null){ b, dialog, n, t ->
                    if(b == 0){
                        if(n.isNotEmpty()){
                            // Insert before the trailing "+" tag. With tags [a:通用, +] the size is
                            // 2, so key is 1 and the result is [a:通用, new, +].
                            val key = parListView.mList.size -1
                            val row = ListRow(n+":"+t)
                            parListView.mList.add(key,row)
                            // Every tag view is rebuilt: parListView.list is copied, mList is
                            // cleared, and each row is re-added with addTag in order. An empty
                            // name skips all of this, but the dialog still closes.
                            parListView.removeAllViews()
                            val ls = ArrayList<ListRow>()
                            ls.addAll(parListView.list)
                            parListView.mList.clear()
                            for(ln in ls) parListView.addTag(ln)
                        }
                        dialog.dismiss()
                    }else if(b == 1){
                        dialog.dismiss()
                    }
                }
            }
        })

        // The chosen type name is written into rtTT. The Yes handler reads it back from there.
        rtBtn.setOnClickListener { selectReturnType(this, rtTT) }

        // When prefilling, only EONJNode parameters become tags, using their toString text. A null
        // return type shows "无".
        if(item != null){
            nameEt.text = item.name
            item.pars?.getDatas()?.apply {
                for(nd in this){
                    if(nd !is EONJNode) continue
                    parListView.addTag(ListRow(nd.toString()))
                }
            }

            rtTT.text = item.returnType ?: "无"
            notes.setText(item.notes)
        }
        // Added after any prefilled parameters, so the add tag is always last when the dialog
        // opens.
        parListView.addTag(ListRow("  +  "))
        DiaUtils.withMax(contentView){
                dialog,_ ->

            contentView.findViewById<View>(R.id.btnNo)
                .setOnClickListener {
                    n_2.c(it)
                    dialog.dismiss()
                }

            contentView.findViewById<View>(R.id.btnYes)
                .setOnClickListener {
                    n_2.c(it)

                    val noteStr = notes.text.toString().trim()
                    event.notes = noteStr

                    val nameStr = nameEt.text.toString().trim()
                    event.name = nameStr

                    val rtStr = rtTT.text.toString().trim()
                    // Blank text becomes a null return type. The "无" placeholder is not blank, so
                    // it is stored as the string "无".
                    if(rtStr.isNotEmpty()){
                        event.returnType = rtStr
                    }else{
                        event.returnType = null
                    }

                    // Parameters are rebuilt from scratch out of the tags. Only tags that split
                    // into exactly two parts become EONJNode entries, so the "+" tag drops out. A
                    // blank type defaults to "通用", so "x: " becomes name "x" with type 通用. The
                    // name part is not trimmed.
                    event.pars = ARRNode()
                    for(nd in parListView.list){
                        var parStr = nd.getName()
                        val pars = parStr.split(":")
                        if(pars.size == 2){
                            val eon = EONJNode()
                            eon.name = pars[0]
                            parStr = pars[1].trim()
                            eon.value = ParTypeNode(if(parStr.isNotEmpty()) parStr else "通用")
                            event.pars!!.put(eon)
                        }
                    }
                    n_2.c(nameEt)
                    // Callers either append the result as a new row or put it back into the row
                    // they edited.
                    l.invoke(event)
                    dialog.dismiss()
                }
        }
    }

    /**
     * When editing, the item is turned into an NEventNode through toNFunNode, and that node is
     * passed as the current selection. If the listener has no LeiNode, an empty one is used.
     */
    fun showEventSelector(x : Float,y : Float, item : MKFun?, l: (MKFun) -> Unit){
        if(jianObjectSelectDialog==null) jianObjectSelectDialog = listener.newSelectDialog()
        var selNd: NEventNode? = null
        if(item != null){
            val nEvNd = NEventNode()
            val eon = item.toNFunNode()
            nEvNd.name = eon.getName()
            nEvNd.pars = eon.getPars()
            nEvNd.type = eon.getType()
            selNd = nEvNd
        }
        // Only NEventNode results are accepted. When editing, the existing item keeps its code and
        // notes, and only its name and parameters are replaced.
        jianObjectSelectDialog?.show(x, y,selNd,listener.getLeiNode() ?: LeiNode(),5){
                baseNode, _ ->
            if(baseNode is NEventNode){
                val nF = item ?: MKFun()
                nF.name = baseNode.name
                nF.pars = ARRNode()
                for(nd in baseNode.pars) {
                    val n = ParNode()
                    n.name = nd.name
                    // A parameter without a type is given "通用", the same default the function
                    // dialog uses.
                    n.type = nd.type ?: ParTypeNode("通用")
                    nF.pars!!.getDatas().add(n)
                }
                l.invoke(nF)
            }
        }
    }

    /**
     * 添加函数
     */
    class AddFunCallback(private val owner: KrCardFun) : (MKFun) -> Unit {

        /**
         * 添加函数
         */
        override fun invoke(p1: MKFun) {
            // Wraps the MKFun in a row under "obj", which convert and every click handler expect,
            // and appends it to the end of the list.
            val row = ListRow()
            row.put("obj", p1)
            owner.listView.addItem(row)
            owner.listView.requestLayout()
        }
    }

    /**
     * 添加事件
     */
    class AddEventCallback(private val owner: KrCardFun) : (MKFun) -> Unit {

        /**
         * 添加事件
         */
        override fun invoke(p1: MKFun) {
            // Works the same as AddFunCallback: a new row with the MKFun under "obj" goes to the
            // end of the list.
            val row = ListRow()
            row.put("obj", p1)
            owner.listView.addItem(row)
            owner.listView.requestLayout()
        }
    }


    /**
     * Binds rows to their MKFun display and implements the drag-move hook that
     * SimpleItemTouchHelperCallback calls.
     */
    class Adapter(list : MutableList<ListRow>,layoutId : Int) : ListAdapter(list,layoutId), SimpleItemTouchHelperCallback.ItemTouchHelperAdapter {
        lateinit var label : String
        override fun convert(helper : BaseViewHolder, item: ListRow?) {
            if(item == null) return
            // The cast expects every row to carry an MKFun under "obj". Every add path on this
            // card stores it that way.
            val fun1 = item.values["obj"] as MKFun
            helper.setText(R.id.ttName,fun1.title())
            // Empty notes hide the notes view. Otherwise the notes are shown with a "// " prefix.
            if(fun1.notes.isEmpty()){
                helper.setGone(R.id.ttNotes,true)
            }else{
                helper.setGone(R.id.ttNotes,false)
                helper.setText(R.id.ttNotes,"// "+fun1.notes)
            }

            val code = helper.getView<TextView>(R.id.ttCode)
            var nd = fun1.code
            // The text is cleared first because row views are recycled. Null code, and node types
            // other than the four below, leave the code line blank.
            code.text = ""
            if(nd != null){
                if(nd is E3Node){
                    code.setTextColor(SkinColors.get(R.color.key))
                    code.text = nd.getValue()
                }else if(nd is E2Node){
                    code.setTextColor(SkinColors.get(R.color.key))
                    code.text = nd.getValue()
                }else if(nd is JsNode){
                    code.setTextColor(SkinColors.get(R.color.js))
                    code.text = nd.getValue()
                }else if(nd is StrNode){
                    code.setTextColor(SkinColors.get(R.color.tStr))
                    code.text = nd.getValue()
                }
            }

            // The config button shows the mode label set through setCardName.
            helper.setText(R.id.btnConfig,label)

            // These are the ids registered in init. Without this step the child clicks would not
            // reach onItemButtonClick.
            childClickIds?.let {
                helper.addOnClickListener(*it)
            }
        }

        override fun onItemMove(fromPosition: Int, toPosition: Int) {
            // Swaps the two entries in mData and then notifies the move, so the data order matches
            // the animation.
            Collections.swap(mData, fromPosition, toPosition)
            notifyItemMoved(fromPosition, toPosition)
        }
    }

    /**
     * Only ParTypeNode results reach l, which receives the type name.
     */
    fun showDataTypeSelector(l: (String) -> Unit, x : Float, y : Float, cur : String){
        listener.newSelectDialog().show(x, y,null,listener.getLeiNode()!!,6){
                baseNode, _ ->
            if(baseNode is ParTypeNode){
                l.invoke(baseNode.name)
            }
        }
    }

    /**
     * Each row becomes an EONNode. 名称 and 返回类型 are always written, and a null return type is
     * written as "通用". 参数, 操作 and 注释 appear only when present or non-empty. For example, a
     * function with no parameters, no code and empty notes gives only 名称 and 返回类型.
     */
    fun toArrNode() : ARRNode {
        val arrNode = ARRNode()
        for(row in listView.list){
            val fun1 = row.values["obj"] as MKFun
            val eon = EONNode()
            eon.put("名称",StrNode(fun1.name))
            if(fun1.pars != null) eon.put("参数",fun1.pars!!)
            if(fun1.code != null) eon.put("操作",fun1.code!!)
            eon.put("返回类型",StrNode(fun1.returnType ?: "通用"))
            if(fun1.notes.isNotEmpty()) eon.put("注释",StrNode(fun1.notes))
            arrNode.put(eon)
        }
        return arrNode
    }

    /**
     * view点击
     */
    companion object {
        /**
         * Requires a non-null view. The picked type name replaces the text of that TextView.
         */
        private fun selectReturnType(self: KrCardFun, view: TextView?) {
            val tv = view!!
            self.showDataTypeSelector({
                tv.text = it
            }, DisplayUtils.getScreenX(tv), DisplayUtils.getScreenY(tv), tv.text.toString())
        }

        /**
         * The position indexes listView.list directly, so it must still match the list when the
         * click arrives.
         */
        private fun onItemButtonClick(view: KrCardFun, v: View, position: Int) {
            val row = view.listView.list[position]
            val item = row.values["obj"] as MKFun

            when(v.id){
                // In event mode, only the notes text is edited. In function mode, the full
                // function dialog opens instead.
                R.id.ttNotes, R.id.btnNotes -> if(view.eventMode){
                    DiaUtils.showInput("注释","",item.notes){
                        item.notes = it
                        view.listView.re(position)
                    }
                }else{
                    DisplayUtils.getScreenX(v)
                    DisplayUtils.getScreenY(v)
                    view.showFunEditDialog(item){
                        // The row's "obj" is replaced with the edited MKFun, and only that row is
                        // refreshed.
                        view.listView.list[position].putValue("obj",it)
                        view.listView.re(position)
                    }
                }
                // Clicking the name or the config button reconfigures the item. It uses the event
                // selector in event mode and the function dialog otherwise.
                R.id.ttName, R.id.btnConfig -> if(view.eventMode){
                    view.showEventSelector(
                        DisplayUtils.getScreenX(v),
                        DisplayUtils.getScreenY(v),
                        item,
                        {
                            view.listView.list[position].putValue("obj",it)
                            view.listView.re(position)
                        }
                    )
                }else{
                    DisplayUtils.getScreenX(v)
                    DisplayUtils.getScreenY(v)
                    view.showFunEditDialog(
                        item,
                        {
                            view.listView.list[position].putValue("obj",it)
                            view.listView.re(position)
                        }
                    )
                }
                R.id.ttCode -> {
                    // The code type decides which editor type opens. If the code is null or of
                    // another node type, the CodeContent is left as constructed.
                    val code = CodeContent()
                    val ndCode = item.code
                    if(ndCode is JsNode){
                        code.setType(ENode.c_js)
                        code.setCode(ndCode.getValue())
                    }else if(ndCode is E3Node){
                        code.setType(ENode.c_jian)
                        code.setCode(ndCode.getValue())
                    }else if(ndCode is E2Node){
                        code.setType(ENode.c_e2)
                        code.setCode(ndCode.getValue())
                    }else if(ndCode is StrNode){
                        code.setType(ENode.str)
                        code.setCode(ndCode.getValue())
                    }
                    // Item parameters are appended to the node's parameter list before the editor
                    // opens. VarNode and ParTypeNode values give the parameter a type.
                    val lei = view.listener.getLeiNode() ?: LeiNode()
                    if(item.pars != null){
                        for(nd in item.pars!!.getDatas()){
                            if(nd is EONJNode){
                                val par = ParNode()
                                par.name = nd.name
                                val ndVar = nd.value
                                if(ndVar is VarNode) par.type = ParTypeNode(ndVar.name)
                                else if(ndVar is ParTypeNode) par.type = ParTypeNode(ndVar.name)
                                lei.pars.add(par)
                            }
                        }
                    }
                    view.listener.openCodeEditor(code,lei){
                        // c_jian, c_js and c_e2 come back as their own node types. Anything else
                        // is saved as StrNode.
                        if(it.type == ENode.c_jian){
                            item.code = E3Node(it.code)
                        }else if(it.type == ENode.c_js){
                            item.code = JsNode(it.code)
                        }else if(it.type == ENode.c_e2){
                            item.code = E2Node(it.code)
                        }else{
                            item.code = StrNode(it.code)
                        }
                        // The row is refreshed after item.code is replaced, so convert redraws the
                        // code line with its new color.
                        view.listView.re(position)
                    }
                }
                R.id.btnUp -> {
                    // The first row cannot move up. A row that was swiped open is scrolled back
                    // first, and then it is moved one place up. For example, position 2 goes to
                    // index 1, followed by a full refresh.
                    if( position > 0){
                        val holder = view.listView.findViewHolderForLayoutPosition(position)
                        if(holder != null && holder.itemView.scrollX!=0){
                            holder.itemView.scrollTo(0,0)
                        }
                        view.listView.list.removeAt(position)
                        view.listView.list.add(position-1,row)
                        view.listView.re()
                    }
                }
                R.id.btnDown -> {
                    // The last row cannot move down. Otherwise this mirrors btnUp with position+1.
                    if(position < view.listView.list.size-1){
                        val holder = view.listView.findViewHolderForLayoutPosition(position)
                        if(holder != null && holder.itemView.scrollX!=0){
                            holder.itemView.scrollTo(0,0)
                        }
                        view.listView.list.removeAt(position)
                        view.listView.list.add(position+1,row)
                        view.listView.re()
                    }
                }
                R.id.btnDelete -> {
                    // Deletion happens only when the first button, 确定, is pressed. After removal
                    // the whole list is refreshed so later positions shift down.
                    DiaUtils.showTextWithButtons(
                        App.getString2(R.string.删除确认),
                        StringUtils.getString(R.string.确定),
                        null
                    ){
                        if(it==0){
                            view.listView.list.apply {
                                removeAt(position)
                            }.let {
                                view.listView.re()
                            }
                        }
                    }
                }
            }
        }
    }
}
