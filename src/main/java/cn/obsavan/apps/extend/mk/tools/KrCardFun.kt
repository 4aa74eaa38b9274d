/*
 * A collapsible card view that lists MKFun entries, either as event listeners or as functions
 * depending on the card name given to setCardName. Each list row keeps its MKFun under the key
 * "obj", and every edit path (selection dialog, attribute dialog, notes input, code editor,
 * reorder, delete) writes the result back into that row and redraws it. New entries come from the
 * add button, addEvent or loadItems, and toEonArray serializes the rows in list order. The
 * listener supplies class info, selection dialogs and the code editor, so it must be able to
 * answer these calls before any button is used.
 */
package cn.obsavan.apps.extend.mk.tools

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.script.app.SyntaxColors
import cn.obsavan.apps.extend.eon.eonobj.EONArray
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.eon.eonobj.EonE2
import cn.obsavan.apps.extend.eon.eonobj.EonE3
import cn.obsavan.apps.extend.eon.eonobj.EonJs
import cn.obsavan.apps.extend.eon.eonobj.EonK2V
import cn.obsavan.apps.extend.eon.eonobj.EonKey
import cn.obsavan.apps.extend.eon.eonobj.EonText
import cn.obsavan.apps.extend.kr.editor.EditContent
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.JianObjectSelectDialog
import cn.obsavan.apps.extend.mk.CodeListener
import cn.obsavan.apps.extend.mk.app.MKFun
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.TagListView
import cn.obsavan.toolutils.DiaUtils
import cn.obsavan.toolutils.DpUtils
import cn.obsavan.toolutils.listview.ItemAdapter
import cn.obsavan.toolutils.listview.ListRow
import cn.obsavan.toolutils.listview.ListView
import cn.obsavan.toolutils.utils.dp
import cn.obsavan.utils.tv
import com.blankj.utilcode.util.m_2
import itemtouch.ItemTouchCallback
import jianinfo.ClassInfo
import jianprop.CategoryProp
import jianprop.EventProp
import jianprop.ParamProp
import quickadapter.ItemHolder
import quickadapter.ListAdapter
import java.util.Collections

/**
 * The lint check is suppressed because this view only has a (Context, CodeListener) constructor,
 * so it cannot be inflated from XML and is built in code.
 */
@SuppressLint("ViewConstructor")
class KrCardFun(context: Context, val listener: CodeListener) : LinearLayout(context) {

    var downX = 0f
    var downY = 0f

    /**
     * Created lazily by the first showSelEvent call and reused for every later event selection.
     */
    var jianObjectSelectDialog : JianObjectSelectDialog? = null

    // true: items are event listeners, false: items are functions
    var eventMode = true

    val listView: ListView

    init {
        // Inflating with this as root attaches the layout to the card, which is why the
        // findViewById calls below can find listView and the buttons.
        inflate(context, R.layout.qr_card_event, this)
        listView = findViewById(R.id.listView)
        // The adapter is given listView.list itself as its data, and the row layout used for every
        // entry.
        listView.setup(Adapter(R.layout.qr_ev_card_fun_item, listView.list))
        findViewById<View>(R.id.btnHide).setOnClickListener {
            // Toggles only the list, so the card header stays visible while the entries are
            // hidden.
            listView.visibility = if (listView.visibility == View.GONE) View.VISIBLE else View.GONE
        }
        listView.apply {
            isNestedScrollingEnabled = true
            // Only views with these ids reach the child-click listener below; any other tap inside
            // a row is not handled here.
            listView.nAdapter?.childClickIds = intArrayOf(R.id.btnUp, R.id.btnDown, R.id.btnConfig, R.id.btnNotes,
                R.id.btnDelete, R.id.ttName, R.id.ttNotes, R.id.ttCode)

            listView.nAdapter?.onItemChildClickListener = ListAdapter.OnItemChildClickListener { adp, view, position ->
                val item = listView.list[position]
                // Every row is expected to hold an MKFun under "obj"; rows are only created by
                // this class with that key set.
                val fun2 = item.get("obj") as MKFun
                when(view.id){
                    R.id.ttName, R.id.btnConfig -> {
                        // The same tap opens different editors: event mode picks an event
                        // signature from the dialog, and function mode edits name, parameters,
                        // return type and notes.
                        if (eventMode){
                            showSelEvent(DpUtils.screenX(view), DpUtils.screenY(view),
                                fun2) {
                                // The callback's MKFun replaces the stored object, then only this
                                // row is redrawn.
                                listView.list[position].putValue("obj", it)
                                listView.re(position)
                            }
                        }else {
                            showFunAttrEditView(fun2, DpUtils.screenX(view), DpUtils.screenY(view)) {
                                listView.list[position].putValue("obj", it)
                                listView.re(position)
                            }
                        }
                    }
                    R.id.btnUp -> {
                        if (position>0){
                            listView.apply {
                                // A row scrolled sideways is reset to zero before the move, so the
                                // view does not keep its offset when it is bound to another
                                // position.
                                findViewHolderForLayoutPosition(position)?.apply {
                                    if(itemView.scrollX != 0)
                                        itemView.scrollTo(0,0)
                                }

                                // Removing and reinserting one step up, e.g. position 2 in four
                                // rows moves the item to index 1 and shifts the old index 1 down
                                // to 2.
                                list.removeAt(position)
                                list.add(position - 1, item)
                                re()
                            }
                        }
                    }
                    R.id.btnDown -> {
                        // With four rows, position 3 is the last one and the tap does nothing.
                        if (position<listView.list.size-1){
                            listView.apply {
                                findViewHolderForLayoutPosition(position)?.apply {
                                    if(itemView.scrollX != 0)
                                        itemView.scrollTo(0,0)
                                }
                                list.removeAt(position)
                                list.add(position + 1, item)
                                re()
                            }
                        }
                    }
                    R.id.btnDelete -> {
                        DiaUtils.confirm(App.getString2(R.string.删除确认)){
                            // Only a dialog result of 0 deletes the row; any other result leaves
                            // the list unchanged.
                            if (it==0){
                                listView.removeItem(position)
                            }
                        }
                    }
                    R.id.btnNotes, R.id.ttNotes -> {
                        if (eventMode){
                            // In event mode only the notes are edited through a text input; in
                            // function mode the full attribute dialog opens instead.
                            DiaUtils.input("注释", "", fun2.notes){text->
                                fun2.updateNotes(text)
                                listView.re(position)
                            }
                        }else{
                            showFunAttrEditView(fun2, DpUtils.screenX(view), DpUtils.screenY(view)) {
                                listView.list[position].putValue("obj", it)
                                listView.re(position)
                            }
                        }

                    }
                    R.id.ttCode->{
                        // 编辑内容
                        var cont = EditContent()
                        val action = fun2.action
                        // The action type picks the editor code, e.g. an EonJs action opens with
                        // type 6; an action of none of these four types leaves cont as
                        // constructed.
                        when(action){
                            is EonJs->{cont.type=6;cont.updateText(action.value)}
                            is EonE3-> {cont.type=5;cont.updateText(action.value)}
                            is EonE2-> {cont.type=12;cont.updateText(action.value)}
                            is EonText-> {cont.type=0;cont.updateText(action.value)}
                        }

                        // Class info from the listener is used when present, else an empty
                        // ClassInfo, so the editor always gets an object to add parameters to.
                        val info = listener.getClassInfo() ?: ClassInfo()

                        // Each EonK2V parameter becomes a ParamProp for the editor, e.g. name "x"
                        // with value EonKey("num") gets type CategoryProp("num"); a value that is
                        // not an EonKey adds the name with no type set.
                        fun2.params?.datas?.forEach { data->
                            if (data is EonK2V){
                                val p = ParamProp()
                                p.updateName(data.name)
                                if ((data.value is EonKey))
                                    p.updateType(CategoryProp((data.value as EonKey).value))

                                info.params.add(p)
                            }
                        }

                        listener.editCode(cont, info) {
                            // Codes 6, 5 and 12 come back as EonJs, EonE3 and EonE2, matching the
                            // codes set before editing; every other code is stored as EonText.
                            fun2.action = when(it.type){
                                6 -> EonJs(it.text)
                                5 -> EonE3(it.text)
                                12 -> EonE2(it.text)
                                else -> EonText(it.text)
                            }
                            listView.re(position)
                        }

                    }
                }


            }

            // The list never shows the overscroll glow, and its size is treated as fixed so item
            // changes do not re-measure the RecyclerView.
            overScrollMode = View.OVER_SCROLL_NEVER
            setHasFixedSize(true)
            // The adapter is passed as the callback's Listener, so drag moves reach
            // Adapter.onItemMove.
            val itemTouchCallback = ItemTouchCallback(listView.nAdapter as Adapter, 180.dp, 130.dp)
            val touchHelper  = ItemTouchHelper(itemTouchCallback)
            touchHelper.attachToRecyclerView(listView)

        }

        findViewById<View>(R.id.btnAdd).setOnClickListener {
            // The new entry is appended only when a dialog returns one; closing a dialog adds
            // nothing.
            if (eventMode){
                showSelEvent(DpUtils.screenX(it), DpUtils.screenY(it), null) {
                val data = ListRow()
                data.put("obj", it)
                listView.addItem(data)
                }
            }else{
                showFunAttrEditView(null, DpUtils.screenX(it), DpUtils.screenY(it)) {
                    val data = ListRow()
                    data.put("obj", it)
                    listView.addItem(data)
                }
            }

        }

    }

    /**
     * Always opens the event selection dialog, whatever eventMode is, and appends the chosen event
     * as a new row.
     */
    fun addEvent(ttX: Float, ttY: Float){
        showSelEvent(ttX, ttY, null) {
            val data = ListRow()
            data.put("obj", it)
            listView.addItem(data)
        }
    }

    /**
     * Entries that are not EONObj are skipped; each object is parsed by MKFun.cParse with true and
     * added as a row, and the list is redrawn after each added row.
     */
    fun loadItems(array: EONArray){
        array.datas.forEach {
            if (it is EONObj){
                val item = MKFun.cParse(it, true)
                val data = ListRow()
                data.put("obj", item)
                listView.list.add(data)
                listView.re()
            }
        }
    }


    /**
     * Keeps the first name passed to setCardName while it is still empty; later names change the
     * title and mode but not KEY.
     */
    var KEY: String=""
    fun setCardName(name: String){
        if (KEY.length==0) KEY=name
        ttName.text = name
        // eventMode is true only when the name equals this exact literal, and the button label in
        // every row follows it.
        eventMode = name == "事件"

        (listView.nAdapter as Adapter).modeLabel =   if (eventMode) "听众" else "参数"
    }

    /**
     * Looked up on each access, so it always resolves to the title view inside the inflated
     * layout.
     */
    private val ttName: TextView get() = findViewById(R.id.ttName)

    /**
     * Binds each row from its MKFun and serves as the drag listener that reorders the shared data
     * list.
     */
    class Adapter(layoutRes: Int, data: MutableList<ListRow>) : ItemAdapter(layoutRes, data),
        ItemTouchCallback.Listener{
        // Written by setCardName; rows bound after the change show the new label on btnConfig.
        var modeLabel : String = "听众"
        override fun convert(holder: ItemHolder?, item: ListRow?) {
            holder ?: return
            item ?: return
            // The row's object is read as MKFun; a row without one would fail the cast here.
            val fn = item.getObj() as MKFun

            holder.setText(R.id.ttName, fn.displayName())

            // The second argument is isGone, so the notes line is hidden when notes are empty.
            if (fn.notes.isEmpty()) {
                holder.setGone(R.id.ttNotes, true)

            }else{
                holder.setGone(R.id.ttNotes, false)
                holder.setText(R.id.ttNotes, "// "+fn.notes)
            }
            val ttCode = holder.getView<TextView>(R.id.ttCode)
            // E3 and E2 actions share one color; any other action type leaves ttCode's text and
            // color as they were.
            when(val action = fn.action){
                is EonE3-> {ttCode.setTextColor(SyntaxColors.e3Color); ttCode.text = action.value}
                is EonE2->{ttCode.setTextColor(SyntaxColors.e3Color); ttCode.text = action.value}
                is EonJs-> {ttCode.setTextColor(SyntaxColors.jsColor); ttCode.text = action.value}
                is EonText-> {ttCode.setTextColor(SyntaxColors.textColor); ttCode.text = action.value}
            }

            holder.setText(R.id.btnConfig, modeLabel)

            // When clickIds is null, convert returns before registering any child click listeners.
            holder.addOnClickListener(*clickIds ?: return)

        }

        override fun onItemMove(from: Int, to: Int) {
            // Swaps the two positions in the data list and then tells the adapter, so the stored
            // order matches what the user sees after the drag.
            Collections.swap(data, from, to)
            notifyItemMoved(from,to)
        }

    }

    /**
     * Opens a dialog for a function's name, parameters, return type and notes; on confirm it
     * writes them into fun2, or into a new MKFun when fun2 is null, and passes that object to
     * func.
     */
    fun showFunAttrEditView(fun2: MKFun?, ttX:Float, ttY:Float , func: (MKFun)->Unit){
        val funX = fun2 ?: MKFun()

        var view = inflate(context, R.layout.mk_card_function_create, null)
        val tdName = view.findViewById<TextView>(R.id.tdName)
        val listPar = view.findViewById<TagListView>(R.id.listPar)
        val btnReturnType = view.findViewById<View>(R.id.btnReturnType)
        val ttReturnType = view.findViewById<TextView>(R.id.ttReturnType)
        val tdNotes = view.findViewById<EditText>(R.id.tdNotes)


        listPar.setElemLayoutId(R.layout.o_tag_max)
        // Parameter tags are stored as "name:type"; a tag that splits into exactly two parts is
        // edited, and any other tag, such as the plus tag, adds a new parameter.
        listPar.setOnItemClickListener { view, position, data ->
            val ary = data.name.split(":")
            if (ary.size == 2) {
                // Tapping the type field inside the input dialog opens the data type selector and
                // writes the chosen name into that field.
                DiaUtils.doubleInput("参数", "名称", "数据类型", ary[0], ary[1], {
                    showSelectDataType(DpUtils.screenX(it), DpUtils.screenY(it), it.text.toString()){t->
                        it.text = t
                    }
                }) { name, tag ->
                    data.name = "$name:$tag"
                    // The tag view is updated only when the position is in range and the view has
                    // a name field.
                    if (position >= 0 && position < listPar.list.size
                        && listPar.list[position].view.tv(R.id.name) != null) {
                        listPar.list[position].view.tv(R.id.name)?.text = listPar.list[position].name
                        listPar.list[position].view?.requestLayout()
                    }

                    listPar.requestLayout()
                }
            }else{
                DiaUtils.doubleInput("参数", "名称", "数据类型", "", "通用", {
                    showSelectDataType(DpUtils.screenX(it), DpUtils.screenY(it), it.text.toString()){t->
                        it.text = t
                    }
                }) { name, tag ->
                    if (name.isNotEmpty()) {
                        // Inserting at size - 1 keeps the plus tag last, e.g. [a:x, +] becomes
                        // [a:x, b:y, +].
                        listPar.list.add(
                            listPar.list.size - 1,
                            ListItem("$name:$tag")
                        )
                        // rebuild all tag views in list order
                        listPar.removeAllViews()
                        // The items are copied out first because listPar.list is cleared before
                        // addItemView is called for each one.
                        val items = ArrayList<ListItem>()
                        items.addAll(listPar.list)
                        listPar.list.clear()
                        items.forEach { listPar.addItemView(it) }
                    }
                }

            }

        }

        btnReturnType.setOnClickListener {
            showSelectDataType(DpUtils.screenX(it), DpUtils.screenY(it), ttReturnType.text.toString()){
                ttReturnType.text = it
            }
        }

        // For an existing function the fields are pre-filled; its EonK2V parameters become tags
        // through their toString.
        if (fun2 != null) {
            tdName.text = fun2.name
            fun2.params?.datas?.forEach {
                if (it is EonK2V){
                    listPar.addItemView(ListItem(it.toString()))
                }
            }
            // A null return type is shown as this fixed text, and on confirm that text is saved
            // back as the type because it is not blank.
            ttReturnType.text = fun2.returnType ?: "无"
            tdNotes.setText(fun2.notes)
        }

        // Added after the parameter tags, so the plus tag is last and, having no colon, falls into
        // the add branch when tapped.
        listPar.addItemView(ListItem("""  +  """))

        // 显示弹出框
        DiaUtils.show(view){dia, ctx->
            view.findViewById<View>(R.id.btnNo).setOnClickListener { m_2.b(it); dia.dismiss() }
            view.findViewById<View>(R.id.btnYes).setOnClickListener {
                m_2.b(it)
                // funX is the same object given in fun2 when one was passed, so an existing
                // function is changed in place before func receives it.
                val fun2 = funX

                fun2.updateNotes(tdNotes.text.toString().trim())
                fun2.updateName(tdName.text.toString().trim())

                ttReturnType.text.toString().trim().apply {
                    // A blank return type is stored as null rather than an empty string.
                    fun2.returnType = if (this.isNotEmpty()) this else null
                }

                // Parameters are rebuilt from the tags on every confirm, not merged with the
                // earlier list.
                fun2.params = EONArray()

                listPar.list.forEach {
                    val ary = it.name.split(":")
                    // Tags that do not split into exactly two parts are skipped, e.g. the plus tag
                    // or "a:b:c".
                    if (ary.size == 2){
                        fun2.params?.put(
                            EonK2V().also { e->
                                e.name = ary[0];
                                // A blank type, e.g. from the tag "count:", is replaced by the
                                // default type key.
                                if (ary[1].trim().isNotEmpty()){
                                    e.value=
                                        EonKey(ary[1].trim())
                                }else{
                                    e.value=
                                        EonKey("通用")
                                }
                            })

                    }

                }
                m_2.b(tdName)

                func(fun2)
                dia.dismiss()
            }
        }

    }


    @SuppressLint("ClickableViewAccessibility")
    fun showSelEvent(ttX: Float, ttY: Float, fun2: MKFun?, func: (MKFun)->Unit) {
        // Pre-fills an EventProp from fun2's signature so the dialog opens on the current event;
        // with fun2 null nothing is pre-selected.
        if (jianObjectSelectDialog == null) jianObjectSelectDialog = listener.newSelectDialog()
        var cProp:EventProp? = null
        if (fun2 != null) {
            cProp = EventProp()
            val signature = fun2.toSignature()
            cProp.updateName(signature.name)
            cProp.updateParams(signature.params)
            cProp.type = signature.type
        }

        // The dialog is shown in mode 5 with the listener's class info or an empty one, and only
        // an EventProp result is used.
        jianObjectSelectDialog?.show(ttX, ttY, cProp, listener.getClassInfo()?:ClassInfo(), 5) { p, eAry ->
            if (p is EventProp) {
                // An existing MKFun keeps its action and notes; only its name and parameters are
                // replaced from the chosen event.
                val fun2 = fun2 ?: MKFun()
                fun2.name = p.name
                fun2.params = EONArray()
                p.params.forEach {
                    fun2.params?.datas?.add(it.let { k2v ->
                        EonK2V().apply {
                            name = k2v.name
                            // Each event parameter is stored as an EonK2V whose value is an EonKey
                            // holding the parameter type's name.
                            value = EonKey(k2v.type.name)
                        }
                    })
                }
                func(fun2)
            }
        }
    }

    /**
     * Builds a new selection dialog on every call and shows it in mode 6; only a CategoryProp
     * result is passed on, as its name.
     */
    fun showSelectDataType(ttX: Float, ttY: Float, cur:String, func: (String)->Unit) {
        var dia = listener.newSelectDialog()
        var info = listener.getClassInfo()!!
        dia.show(ttX, ttY, null,info, 6) { p, eAry ->
            if (p is CategoryProp) {
                func(p.name)
            }
        }
    }

    /**
     * Writes one EONObj per row, in list order, with the function's name, parameters, action and
     * return type under fixed keys.
     */
    fun toEonArray(): EONArray {
       var ary: EONArray = EONArray()
        listView.list.forEach{
            val fn = it.values["obj"] as MKFun
           val obj = EONObj().also {e->
                e.put("名称", fn.name)
                e.put("参数", fn.params)
               e.put("操作", fn.action)
                e.put("返回类型", fn.returnType)
                // The notes key is written only for non-empty notes, so functions without notes
                // produce one key fewer.
                if (fn.notes.isNotEmpty()) {
                    e.put("注释", fn.notes)
                }
           }

            ary.put(obj)
        }
        return ary
    }

    companion object{
        const val NONE = 0
    }

    /**
     * True when the card has no rows, whatever the list's visibility.
     */
    fun isEmpty() = (listView.list.size==0)

}
