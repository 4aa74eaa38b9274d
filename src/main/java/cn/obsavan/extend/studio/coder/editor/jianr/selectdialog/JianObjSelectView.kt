/*
 * Lets the user build one code node step by step, by picking candidates and descending through
 * class members. listCur holds the chosen path, starting with a fixed root row, and listTag offers
 * the candidates for the last row in that path. loadJianData resets the view and lists candidates
 * from a LeiNode. A pick goes through onItemSelected, which either finishes through
 * confirmSelection or descends through sel; sel resolves the row's type with findClassData and
 * lists that class's members with fillItems. Value editors are placed in framePar and publish an
 * onClickContinue callback that the buttons run first. The result goes out through
 * listener.onSelected, followed by listener.complete.
 */
package cn.obsavan.extend.studio.coder.editor.jianr.selectdialog

import android.annotation.SuppressLint
import android.content.Context
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import cn.obsavan.apps.extend.kr.editor.jian.selectdialog.JianObjSelContnetView
import cn.obsavan.apps.utils.Widget
import cn.obsavan.extend.studio.coder.editor.jianr.view.JianERView
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JianNodeDataView
import cn.obsavan.extend.studio.coder.editor.token.ECode
import cn.obsavan.extend.studio.coder.editor.token.EKEY
import cn.obsavan.extend.studio.coder.editor.token.JianChildFun
import cn.obsavan.extend.studio.utils.StudioUtils
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.HelpPanel
import cn.obsavan.toolutils.listview.ListRow
import cn.obsavan.toolutils.listview.ListView
import cn.obsavan.toolutils.listview.TagListView
import cn.obsavan.toolutils.utils.DiaUtils
import cn.obsavan.toolutils.utils.InputUtils
import app.renroto.JianEval
import cn.nr19.jian.token.BooleanNode
import cn.nr19.jian.token.ENodes
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.GFunNode
import cn.nr19.jian.token.IMPORT
import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.LeiNode
import cn.nr19.jian.token.NEventNode
import cn.nr19.jian.token.NFunNode
import cn.nr19.jian.token.NVarNode
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.NumNode
import cn.nr19.jian.token.Obj2Node
import cn.nr19.jian.token.ParNode
import cn.nr19.jian.token.ParTypeNode
import cn.nr19.jian.token.StrNode
import cn.nr19.jian.token.SymbolNode
import cn.nr19.jian.token.VarNode
import cn.nr19.jian_view.utils.JianViewUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.n_2
import parser.Parser
import res.Colors
import cn.obsavan.toolutils.utils.DisplayUtils

/**
 *
 * 简选择对话框
 *
 *  */
class JianObjSelectView(context: Context) : FrameLayout(context) {
    /**
     * Receives the finished node through onSelected and the end of the interaction through
     * complete. Several paths (import loading, the parameter editor, findClassData) dereference it
     * with !!, so it must be set before loadJianData is called.
     */
    var listener: JianObjSelectListener? = null

    companion object {
        /**
         * fillItems handles this mode together with mode 1, except that mode 1 also gets three
         * extra root keywords.
         */
        const val defaultType = 0
    }

    /**
     * Chooses the candidate set in fillItems. 0, 1 and 2 give root keywords, literals and members;
     * 3 gives values for parameters; 4 gives functions plus typed variables; 5 adds events; 6
     * picks a class. Mode 6 also changes how buildItem and describeNode show IMPORT nodes.
     */
    var contentType: Int = 0

    /**
     * The class passed to loadJianData. buildObjItem matches variables and functions against it,
     * and sel's parameter editor needs it to be non-null.
     */
    var NJianData: LeiNode? = null

    init {
        // Every lateinit view below is bound here, so no method may touch them before init has
        // finished.
        inflate(context, R.layout.kr_jian_dialog_sel_var,this)
        ttName = findViewById(R.id.ttName)
        listCur = findViewById<ListView>(R.id.listCur)
        listTag = findViewById<TagListView>(R.id.listTag)
        ttNoData = findViewById<TextView>(R.id.ttNoData)
        framePar = findViewById<FrameLayout>(R.id.framePar)
        btnParContinue = findViewById<TextView>(R.id.btnContinue)
        btnOn = findViewById<TextView>(R.id.btnOn)

        listCur.bindList(R.layout.kr_jian_tag_item_cur,1,true)
        listTag.initStyle(R.layout.kr_jian_tag_item)

        // The continue button, the empty-list note and the editor panel start hidden; sel,
        // showParEditText and fillItems show them when needed.
        btnParContinue.visibility = View.GONE

        ttNoData.visibility = View.GONE

        framePar.visibility = View.GONE

        listCur.nAdapter?.i = JianListListener(this, 0)

        // Rows tagged with one of the two negative KEYTYPE values (added by fillItems at the root)
        // get special handling; every other row goes to onItemSelected. KEYTYPE_CODEFUN,
        // KEYTYPE_SELFILE and FUNKEYS are initialised after this block, which works only because
        // the lambda runs later, on a click.
        listTag.setOnItemClickListener { it, i, d ->
            if(d.type == KEYTYPE_CODEFUN) {
                // Opens a HelpPanel in a dialog. The chosen NFunNode comes back through
                // nodeListener, which dismisses the dialog before acting on it.
                val help = HelpPanel(context)
                Widget.showDialog(help,false,-1,-1) { w ->
                    help.nodeListener = { fn: NFunNode? ->
                        w.dismiss()
                        if(fn != null) {

                            // A function with no parameters is reported at once as a GFunNode with
                            // its name and type, with the NFunNode passed as origin. A function
                            // with parameters is built against an empty LeiNode, so it gets no
                            // origin there; onItemSelected then sets the origin and opens the
                            // parameter editor through sel.
                            if(fn.pars.size == 0){
                                listener?.onSelected(GFunNode().apply { this.name = fn.name; this.type = fn.type }, fn)
                                listener?.complete()
                            }
                            else {
                                onItemSelected(buildObjItem(fn, LeiNode()))
                            }
                        }else{
                            // Closing the panel without a choice still ends the interaction.
                            listener?.complete()
                        }
                    }
                    help.setName("功能")
                    help.listContent.also {
                        it.adapater.z = false
                        it.refresh()
                    }
                    help.btnMore.setImageResource(R.mipmap.x)
                    help.userFuns.clear()
                    help.loadItems()
                }
                return@setOnItemClickListener
            }
            // Opens the edit context's file picker at the clicked view's screen position. A picked
            // path becomes a StrNode row with no dataType, so onItemSelected confirms it at once.
            // confirmSelection then reports it through the generic d.node branch.
            if(d.type == KEYTYPE_SELFILE){
                listener?.getEditContext()?.selectFile(DisplayUtils.getScreenX(it!!), DisplayUtils.getScreenY(it), "",{ path: String ->
                    onItemSelected(buildObjItem(StrNode(path), LeiNode()))
                }, true)

                return@setOnItemClickListener
            }

            // The cast holds because fillItems puts only ListItem rows into listTag.
            onItemSelected(d as ListItem)
        }

        // If an open editor's onClickContinue returns true, it has handled or rejected the input,
        // and the normal confirm is skipped.
        btnOn.setOnClickListener {
            if (onClickContinue?.invoke() == true) return@setOnClickListener
            confirmSelection()
            listener?.complete()
        }

        // Ends the interaction without reporting any node.
        findViewById<View>(R.id.btnUn).setOnClickListener {
            listener?.complete()
        }
    }

    /**
     * Appends the picked row to the path, then either descends into it with sel or finishes.
     */
    fun onItemSelected(item: ListItem) {
        val d = item.node
        // A declared function is swapped for a GFunNode call, and the declaration is kept in
        // origin. The row always opens in sel, where any parameters can be filled in.
        if (d is NFunNode) {
            item.origin = d
            val gFun = GFunNode()
            gFun.name = d.name
            gFun.type = d.type
            item.node = gFun
            listCur.addItem(item)
            sel(listCur.list.size - 1)
            return
        }

        // 是否需要继续选择下一级
        var hasNext = false
        // A variable declaration becomes a VarNode reference. A declared type marks the row as
        // having members to browse.
        if (d is NVarNode) {
            val v = VarNode(d.name, 0)
            v.type = (item.node as NVarNode).type
            item.node = v
            if (v.type != null) {
                hasNext = true
            }
        } else if (d is EKEY) {
            // Keywords listed in FUNKEYS open an editor or a symbol list in sel instead of
            // finishing.
            hasNext = FUNKEYS.contains(d.name)
        }

        listCur.addItem(item)
        // Finishes when nothing follows and the row's dataType does not resolve to a class. For
        // example, a "循环" EKEY row has no dataType, so it is confirmed at once and reported
        // through JianEval.createNode("循环"). A BooleanNode row is reported unchanged.
        if (!hasNext && !isTypeResolvable(item.dataType)) {
            confirmSelection()
            listener?.complete()
        } else {
            sel(listCur.list.size - 1)
        }
    }

    /**
     * Turns the last path row into the reported node and returns true when a node was reported. A
     * size of 1 means only the root row "类" is present, so there is nothing to report.
     */
    fun confirmSelection(): Boolean {
        if(listCur.list.size == 1) return false
        val d = listCur.list[listCur.list.size - 1] as ListItem

        // The call name gets a prefix built from the names of the rows between the root and the
        // last row. For example, a path of 类, a, b, f gives "a." + "b." + f.name. The declaration
        // is passed along so the listener can see the parameter types.
        if(d.node is GFunNode && d.origin is NFunNode){
            buildPath()
            val f = (d.node as GFunNode)
            val builder = StringBuilder()
            for (i in 1 until listCur.list.size - 1) {
                builder.append((listCur.list[i] as ListItem).name)
                builder.append(".")
            }
            f.name = builder.append(f.name).toString()
            listener?.onSelected(f, d.origin as NFunNode)

            return true
        }
        // The variable name becomes the dotted path of every row after the root, including this
        // one. For example, rows a and b give "a.b".
        if (d.node is VarNode) {
            val v = d.node as VarNode
            v.name = buildPath()
            listener?.onSelected(v, null)

            return true
        }

        // Copies the event into a new NEventNode, so the name prefix below does not change the
        // event held in the class data. The parameter list is new, but the parameter nodes
        // themselves are shared.
        if (d.node is NEventNode){
            val node = NEventNode()
            val evente = d.node as NEventNode
            node.name = "${evente.name}"
            node.pars.addAll(evente.pars)
            node.type = evente.type
            node.j2 = evente.j2

            val builder = StringBuilder()
            for (i in 1 until listCur.list.size - 1) {
                builder.append((listCur.list[i] as ListItem).name)
                builder.append(".")
            }
            node.name = builder.append(node.name).toString()
            listener?.onSelected(node,null)

            return true
        }

        // "EON" reports the value from the EonEditListView when that editor is framePar's only
        // child, and an empty EONNode otherwise. Any other keyword name is turned into a node by
        // JianEval.createNode.
        if (d.node is EKEY) {
            val e = (d.node as EKEY)
            listener?.onSelected(when(e.name){
                "EON" -> {
                    if(framePar.childCount == 1 && framePar.getChildAt(0) is EonEditListView){
                        (framePar.getChildAt( 0) as EonEditListView).get()
                    } else EONNode()
                }
                else -> {
                    JianEval.createNode(e.name)
                }
            }, null)

            return true
        }

        // Literals, symbols, types and imports are reported unchanged, together with their origin.
        if(d.node != null){
            listener?.onSelected(d.node!!, d.origin)

            return true
        }

        return false
    }

    /**
     * 构建列表项
     */
    fun buildItem(obj: Node, node: LeiNode?): ListItem?{
        // Maps a candidate node to a row with a name, a colour and, where known, a dataType, which
        // appears as the row's message. Returns null for node kinds not listed here, and fillItems
        // drops those. The node argument supplies dataTypeForm for remapping function return
        // types.
        when(obj) {
            is EKEY->{
                val d = ListItem()
                d.setName(obj.name)
                d.put("nameColor", Colors.get(R.color.name))
                d.node = obj
                return d
            }
            is NVarNode->{
                val d = ListItem()
                d.put("nameColor", Colors.get(R.color.varName))
                d.setName(obj.name)
                val type = obj.type
                // An untyped variable and one typed "通用" both get a "通用" dataType. Any other type
                // is rebuilt as a new ParTypeNode from its name alone.
                if(type?.name != "通用"){
                    d.dataType = ParTypeNode(type?.name?:"通用")
                }else{
                    d.dataType = ParTypeNode("通用")
                }
                d.node = obj
                return d
            }
            is ParTypeNode->{
                val d = ListItem()
                d.setName(obj.name)
                d.put("nameColor", Colors.get(R.color.parType))
                d.node = obj
                return d
            }
            is IMPORT->{
                val d = ListItem()
                // Imports are resolved through the studio loader. An import that does not load
                // shows a message and yields no row.
                val classData = StudioUtils.getLoader().load(obj, listener!!)

                if(classData != null){
                    // In mode 6 the import becomes a type row that carries the loaded class, and
                    // an import with an empty name is shown by the class's type string.
                    if(contentType == 6){
                        d.setName(if(obj.name.isEmpty()) classData.toDataTypeStr() else obj.name)
                        d.put("nameColor", Colors.get(R.color.parType))
                        val typeNode = ParTypeNode(obj.name)
                        typeNode.classData = classData
                        d.node = typeNode
                        return d
                    }else{
                        //非选择类模式，转为方法列表项 NFunNode
                        val funNode = NFunNode()
                        // In other modes the import becomes an NFunNode named after it, returning
                        // that type and taking the class's pars. It is then built through the
                        // NFunNode branch.
                        funNode.name = obj.name
                        funNode.type = ParTypeNode(obj.name)
                        funNode.pars.addAll(classData.pars)

                        return buildItem(funNode, node)
                    }
                }
                DiaUtils.showText("echo:未知引用类 " + obj.name)

                return null
            }
            is NFunNode->{
                //是方法

                val it = ListItem()
                // The row name lists the parameter types. The return type name is remapped through
                // node.dataTypeForm when that map has an entry for it; for example, a form mapping
                // "T" to "文本" shows a T return type as 文本.
                it.setName(describeNode(obj, node))
                it.put("nameColor", Colors.get(R.color.funName))
                var typeName = obj.type?.name ?: ""
                if(node != null && node.dataTypeForm.containsKey(typeName)){
                    node.dataTypeForm[typeName]?.also { typeName = it }
                }
                it.dataType = ParTypeNode(typeName)
                it.node = obj

                return it
            }
            is NEventNode->{
                // Event rows get no dataType. onItemSelected therefore confirms them at once, and
                // confirmSelection copies them with the path prefix.
                val d = ListItem()
                d.put("nameColor", Colors.get(R.color.funName))
                d.setName(describeNode(obj, null))
                d.node = obj
                return d
            }
            is BooleanNode->{
                // Booleans, numbers and symbols are named by toStr(0) and carry no dataType, so
                // picking one finishes the selection.
                val d = ListItem()
                d.put("nameColor", JianViewUtils.symbolColor)
                d.setName(obj.toStr(0))
                d.node = obj
                return d
            }
            is NumNode->{
                val d = ListItem()
                d.put("nameColor", Colors.get(R.color.tNum))
                d.setName(obj.toStr(0))
                d.node = obj
                return d
            }
            is SymbolNode->{
                val d = ListItem()
                d.put("nameColor", JianViewUtils.symbolColor)
                d.setName(obj.toStr(0))
                d.node = obj
                return d
            }
        }

        return null
    }

    /**
     * Wraps a parsed or picked node in a row and links it to its declaration in node. A row whose
     * link fails keeps a null origin and dataType.
     */
    fun buildObjItem(obj: Node, node: LeiNode): ListItem{
        val d = ListItem()
        d.setName(describeNode(obj, node))
        d.node = obj
        // For a variable, the first var of node with the same name wins, because origin is set
        // only while it is still null.
        if(obj is VarNode){
            //查找引用
            node.vars.forEach {
                if(it.name == obj.name){
                    if(d.origin == null){
                        d.origin = it
                        d.dataType = it.type
                    }
                }
            }
            // Falls back to a loadable import of the edit context's class with the same name. Here
            // the last match wins, and the dataType becomes that import's name.
            if(d.origin == null){
                listener?.getEditContext()?.getLeiNode()?.imports?.forEach {
                    if(it.name == obj.name){
                        if(StudioUtils.getLoader().load(it, listener!!) != null){
                            d.origin = it
                            d.dataType = ParTypeNode(it.name)
                        }
                    }
                }
            }
        }
        else if(obj is GFunNode){
            //是方法

            var fone: NFunNode? = null
            // For a call, any same-named function with an equal parameter count sets origin and
            // dataType, and the last such match wins. Otherwise fone keeps the last same-named
            // function when the call has no arguments, and the first one when it has arguments.
            node.funs.forEach {
                //名称相同
                if(it.name == obj.name){
                    //参数数量相同
                    if(it.pars.size == obj.pars.size){
                        d.origin = it
                        d.dataType = it.type
                    }else if(obj.pars.size == 0 || fone == null){
                        fone = it
                    }
                }
            }
            // The fallback sets origin only, not dataType. For example, with f(a) and f(a,b)
            // declared, a call f(x,y,z) gets f(a) as origin but no type.
            if(d.origin == null){
                d.origin = fone
            }
        }

        return d
    }

    //构建路径
    fun buildPath(): String {
        // Joins the names of every row after the root with "." and drops the trailing dot. With
        // only the root row present, the result is empty.
        val b = StringBuilder()
        for (i in 1 until listCur.list.size){
            b.append((listCur.list[i] as ListItem).name)
            b.append(".")
        }
        if(b.endsWith(".")){
            b.delete(b.length - 1,b.length)
        }
        return b.toString()
    }

    /**
     * Resets the editor state, sets the mode and the root row, then lists candidates from jianData
     * with no parent node, so fillItems also offers the edit context's imports.
     */
    @SuppressLint("SetTextI18n")
    fun loadJianData(jianData: LeiNode, type: Int) {
        framePar.removeAllViews()
        framePar.visibility = View.GONE
        onClickContinue = null
        btnParContinue.visibility = View.GONE

        InputUtils.hideInput(this)
        ThreadUtils.b(JianObjSelectTask(this, type))

        // Must be set before fillItems below, because fillItems branches on it.
        contentType = type

        this.NJianData = jianData
        listCur.clearItems()
        val d = ListItem()
        d.setName("类")
        // The root row "类" stays at index 0. confirmSelection, buildPath and the size == 1 checks
        // in fillItems all count on it.
        listCur.addItem(d)

        // The path list stays hidden until sel finds more than one row.
        listCur.visibility = View.GONE

        fillItems(null,null, jianData, false)
    }


    /**
     * True only when findClassData yields a class. It is used both to filter candidates and to
     * decide whether a picked row can be descended into.
     */
    fun isTypeResolvable(type: ParTypeNode?): Boolean {
        if(type == null) return false
        return findClassData(type) != null
    }




    //当选择了某一个系统提供的功能时
    fun showNode(eobj: Node) {
        // Places one parsed node into the path. A linked Obj2Node or other node is opened with
        // sel. A SymbolNode instead selects the "符号" keyword, which lists the fixed symbols.
        if(eobj is Obj2Node) {
            //需要继续查找
            if(NJianData != null){
                val data = buildObjItem(eobj, NJianData!!)
                listCur.addItem(data)
            }

            //选择这项
            sel(listCur.list.size - 1)
        }
        else if(eobj is SymbolNode){
            val e = ListItem()
            e.node = EKEY("符号")
            e.setName("符号")
            onItemSelected(e)
        }
        else {
            if(NJianData != null){
                val data = buildObjItem(eobj, NJianData!!)
                listCur.addItem(data)

                sel(listCur.list.size - 1)
            }
        }

    }


    /**
     * Type tags for the two extra root rows added by fillItems; the listTag click listener checks
     * for them.
     */
    val KEYTYPE_CODEFUN = -11
    val KEYTYPE_SELFILE = -12

    /**
     * Shows the input only when it parses to exactly one top-level node. Null input, empty input,
     * results with several nodes and parse exceptions are all ignored.
     */
    fun parseAndShow(s: String?) {
        if(s == null) return
        if(s.isEmpty()) return
        try {
            val node = Parser.parse(s, false)
            if(node.nodes.size ==1) {
                showNode(node.nodes[0])
            }
        } catch (e: Exception) {

        }

    }

    lateinit var ttName: TextView
    lateinit var listCur: ListView
    lateinit var listTag: TagListView
    lateinit var ttNoData: TextView
    lateinit var framePar: FrameLayout //参数编辑区域
    lateinit var btnParContinue: TextView //参数编辑区域继续为按钮
    lateinit var btnOn: TextView //确定
    /**
     * Set by whichever editor is open in framePar, and cleared by sel and loadJianData. Returning
     * true stops the confirm or continue button from going any further.
     */
    var onClickContinue: (() -> Boolean)? = null

    /**
     * A row that carries the node it stands for. origin is the declaration that node refers to and
     * is used to match overloads. Setting dataType also writes its name into the row's "msg"
     * field, or an empty string when it is null.
     */
    class ListItem : ListRow(){
        var node: Node? = null
        //关联，比较方法重载时会用到
        var origin: Node? = null

        var dataType: ParTypeNode? = null
            set(value) {
                field = value
                put("msg", value?.name ?: "")
            }
    }



    /**
     * These keywords are offered at the root, open an editor or a symbol list in sel, and hide
     * node2 imports of the same name in fillItems.
     */
    val FUNKEYS = listOf("符号","文本","简(E3)","JS","EON","数值")




    /**
     * Every caller passes the last index. Clears any open editor first, then, depending on the
     * node kind, either opens an editor in framePar and returns, or works out the row's type and
     * lists that class's members.
     */
    fun sel(i: Int) {
        framePar.removeAllViews()
        framePar.visibility = View.GONE
        onClickContinue = null
        btnParContinue.visibility = View.GONE
        InputUtils.hideInput(this)
        val d = listCur.list[i] as ListItem
        listTag.clear()
        // The path list is shown once there are rows beyond the root.
        listCur.visibility = if(listCur.list.size > 1) View.VISIBLE else View.GONE

        val node = d.node
        var dataType = d.dataType

        when(node) {
            is GFunNode->{
                //获取参数数量
                dataType = (node.type?: d.dataType)

                // The call's own type is used first, falling back to the row's dataType.
                val origin = d.origin
                if(origin is NFunNode){
                    if(origin.pars.size > 0){
                        //当前方法类需要操作参数
                        val fNode = origin

                        // When the declared function has parameters, JianObjSelContnetView edits
                        // them for this call.
                        val jianOSV = JianObjSelContnetView(context, NJianData!!, listener!!.getEditContext())

                        framePar.addView(jianOSV)
                        framePar.visibility= View.VISIBLE

                        jianOSV.showFunction(d.node as GFunNode,fNode)

                        // Collects the value views from child 1 onward; child 0 is skipped, and
                        // children without a JianNodeDataView are left out. These become the
                        // call's pars, and the row's node and name are updated to match.
                        onClickContinue = l@{
                            val obj = jianOSV.nObj
                            if(obj is GFunNode){
                                obj.pars.clear()

                                for(i in 1 until jianOSV.childCount){
                                    val view = jianOSV.getChildAt(i)?.findViewById<View>(R.id.value)

                                    val parItem = (view as? JianNodeDataView)

                                    if(parItem != null) {
                                        obj.pars.add(parItem.getNodeOrDefault())
                                    }
                                }
                            }

                            btnParContinue.visibility = View.GONE

                            // If the editor's nObj is not a GFunNode, returning true blocks the
                            // step that would follow.
                            if(obj is GFunNode) {
                                d.node = obj
                                d.setName(describeNode(obj,findClassData(dataType)))
                            }
                            else{
                                DiaUtils.showText("内容无效")
                                return@l true
                            }
                            false
                        }

                        // Continue is offered only when the return type resolves to a class. It
                        // first commits the parameters, then lists that class's members. Without a
                        // class, only the confirm button applies.
                        val class1 = findClassData(fNode.type)

                        if(class1 != null){


                            btnParContinue.text = "继续"
                            btnParContinue.visibility = View.VISIBLE
                            btnParContinue.setOnClickListener {
                                if (onClickContinue?.invoke() == true) return@setOnClickListener
                                fillItems(node, null,class1,false)
                            }

                        }else{
                            btnParContinue.visibility = View.GONE
                        }

                        return
                    }
                    // A parameterless declared function uses its return type to decide which
                    // members are listed next.
                    dataType = origin.type ?: dataType
                }
            }
            is EKEY->{
                // Text, code and number keywords open a text editor on a fresh node. "符号" lists
                // the fixed symbols; the row has no dataType, so the final step below does nothing
                // for it.
                when(d.name){
                    "简(E3)" -> {
                        showParEditText(ECode(ECode.TYPE_E3,""))
                        return
                    }
                    "JS" -> {
                        showParEditText(ECode(ECode.TYPE_JS,""))
                        return
                    }
                    "文本" -> {
                        showParEditText(StrNode(""))
                        return
                    }
                    "数值", "数字"->{
                        showParEditText(NumNode(0))
                        return
                    }
                    "符号" -> {
                        val nodes = J2Node()
                        listOf<String>("=","+","-","×","÷","%","!","<",">",".","(",")","[","]","==","<=",">=").forEach {
                            nodes.nodes.add(SymbolNode(it))
                        }
                        fillItems(node,nodes,null,true)
                    }
                    "EON"->{
                        // EON editing: one empty row is added up front, and the button adds more.
                        // No onClickContinue is set, so confirm goes straight to confirmSelection,
                        // which reads the editor's value with get().
                        val eon = EonEditListView(context, null)
                        framePar.visibility = View.VISIBLE
                        framePar.removeAllViews()
                        framePar.addView(eon)
                        eon.editContext = listener!!.getEditContext()
                        eon.refresh()
                        btnParContinue.text = "添加"
                        btnParContinue.visibility = View.VISIBLE
                        btnParContinue.setOnClickListener {
                            //添加空项目
                            eon.add(ListRow())
                        }

                        (eon.layoutParams as ViewGroup.MarginLayoutParams).let {
                            // addView into a FrameLayout gives the child FrameLayout.LayoutParams,
                            // which is a MarginLayoutParams, so the cast holds.
                            it.topMargin = DisplayUtils.dpToPx(10)
                            it.bottomMargin = DisplayUtils.dpToPx(10)
                        }

                        eon.add(ListRow())
                        return
                    }
                    else -> {

                    }
                }
            }
            is NumNode, is StrNode, is ECode ->{

                // A literal row reopens its own node for editing, keeping its current value.
                showParEditText(d.node!!)
                return

            }
            is JianChildFun->{
                //子方法
                val eon = View.inflate(context, R.layout.kr_jian_objsel_childfun, null)

                // Edits a child function: nodeView edits its parameters and jian edits its body.
                // getEditContext must not return null here.
                val nodeView = eon.findViewById<JianNodeDataView>(R.id.par)
                val jian = eon.findViewById<JianERView>(R.id.jianView)

                val p = listener!!.getEditContext()

                nodeView.bindData(ENodes(node.pars), p!!, p.getLeiNode()){
                }

                jian.load(node.stat,p,p.getLeiNode())

                framePar.visibility = View.VISIBLE
                framePar.removeAllViews()
                framePar.addView(eon)

                jian.up = true

                // Rebuilds pars from the ParNode entries of the edited ENodes and rebuilds stat,
                // then reports and completes. It returns true so that confirmSelection does not
                // run as well.
                onClickContinue = {
                    framePar.removeAllViews()
                    btnParContinue.visibility =View.GONE
                    node.pars.clear()

                    val result = nodeView.getNodeOrDefault()
                    if(result is ENodes){
                        for(item in result.datas){
                            if(item is ParNode){
                                node.pars.add(item)
                            }
                        }
                    }
                    node.stat = jian.buildStat()

                    listener?.onSelected(node, null)
                    listener?.complete()

                    true
                }

            }
            is VarNode->{
                // The variable's own type is used first, then the row's dataType.
                if(node.type != null){
                    dataType = node.type
                }else if(d.dataType != null){
                    dataType = d.dataType
                }
            }
            is IMPORT->{
                // Lists the loaded class's members directly, then also reaches the final step when
                // the row has a dataType.
                val classData = StudioUtils.getLoader().load(node, listener!!)
                fillItems(node, null, classData,false)
            }
            else -> {
                // Any other node continues with the row's own dataType.
                if(d.dataType != null){
                    //到达节点类型
                    dataType = d.dataType
                }
            }
        }

        // Resolves the type to a class and lists its members. The node is passed as the parent, so
        // fillItems leaves out the edit context's imports.
        if(dataType != null) {
            val class1 = findClassData(dataType)
            if(class1 != null){

                fillItems(node, null,class1,false)
            }
        }
    }

    //查找类的数据
    fun findClassData(type: ParTypeNode?): LeiNode? {
        // Uses the cached classData first. Otherwise it loads the import of the edit context's
        // class whose name equals the type name, and returns null when there is no context or no
        // such import. If the loaded class declares dataTypePars and the type has the same number
        // of fans, each fan is bound by index. For example, one par and fans ["文本"] binds index 0
        // to 文本. The result is not stored into type.classData.
        if(type == null) return null
        if(type.classData != null) return type.classData

        var result: LeiNode? = null
        listener?.getEditContext()?.getLeiNode()?.also { lei ->
            if(type.classData == null) {
                val jianImport = lei.imports.find {
                    it.name == type.name
                }?: return null
                val leiNode = StudioUtils.getLoader().load(jianImport, listener!!)
                result = leiNode
                if(leiNode != null) {
                    val form = (leiNode.dataTypePars ?: return leiNode)

                    if (type.fans.size == form.size) {
                        for(i in type.fans.indices){
                            leiNode.setDataType(i, type.fans[i] as String)
                        }
                    }
                }

            }else result = type.classData
        }

        return result
    }

    /**
     * Builds the display text for rows. Parameter types are remapped through mClass.dataTypeForm,
     * and untyped parameters show as "通用", so f(x:文本, y) reads "f(文本,通用)".
     */
    fun describeNode(itemNode: Node, mClass: LeiNode?) : String{
        when(itemNode){
            is NFunNode->{
                //自定义方法
                var result = ""
                itemNode.pars.forEach {
                    var typeName = it.type?.name?: "通用"
                    if(mClass != null && mClass.dataTypeForm.containsKey(typeName)){
                        mClass.dataTypeForm[typeName]?.also { typeName = it }
                    }
                    result += typeName
                    result += ","
                }
                if(result.endsWith(",")){
                    result = result.dropLast(1)
                }

                return itemNode.name + "(" + result + ")"

            }
            is GFunNode->{
                //系统方法
                return itemNode.toStr(0)
            }
            is NEventNode->{
                //事件

                var result: String = ""

                // Each event parameter shows its name, or name:type when it is typed and not "通用";
                // an unnamed parameter shows its type. For example, a:文本 and b give "e{a:文本,b
                // ->..}".
                itemNode.pars.forEach {
                    result += it.name
                    if(it.name == ""){
                        result += "${it.type}"
                    }
                    else if(it.type != null){
                        if(it.type?.name != "通用"){
                            result += ":" + it.type?.name
                        }
                    }
                    result += ","
                }
                if(result.endsWith(",")){
                    result = result.dropLast(1)
                }


                return "${itemNode.name}{${result} ->..}"

            }


            is NVarNode->{
                return itemNode.name
            }
            is ECode->{
                // Maps the code type marker to a label, with "文本" for any other marker.
                val str = when(itemNode.type){
                    "'"->"E3"
                    "e2"->"E2"
                    "js"->"JS"
                    else ->"文本"
                }
                return str
            }
            is StrNode->{
                return "文本"
            }
            is NumNode->{
                return "数值"
            }
            is IMPORT->{
                // An import that fails to load shows a message and falls back to its bare name.
                // Mode 6 shows the class as a type, and other modes as a creation string.
                val classData = StudioUtils.getLoader().load(itemNode, listener!!)
                if(classData == null){
                    DiaUtils.showText("echo:数据类型无效 " + itemNode.name)
                    return itemNode.name
                }else{

                    if(contentType == 6){
                        return classData.toDataTypeStr()
                    }else{
                        return classData.toNewStr()
                    }

                }

            }
            is ParTypeNode->{
                return itemNode.toStr(0)
            }
        }

        return itemNode.toStr(0)
    }

    /**
     * Opens a single edit box for a literal. onClickContinue writes the trimmed text back into the
     * same node, reports and completes, and returns true so confirmSelection is skipped.
     */
    @SuppressLint("NewApi")
    fun showParEditText(node: Node) {
        val editView = EditText(context)
        editView.textSize = 15f
        editView.setPadding(DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(5), DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(5))
        editView.setBackgroundResource(R.drawable.bg_x_r5)
        editView.minHeight = DisplayUtils.dpToPx(60)

        framePar.visibility = View.VISIBLE
        framePar.removeAllViews()
        framePar.addView(editView)
        (editView.layoutParams as LayoutParams).marginStart = DisplayUtils.dpToPx(10)
        (editView.layoutParams as LayoutParams).marginEnd = DisplayUtils.dpToPx(10)

        // Only numbers switch to a numeric keyboard and the number colour; code and text keep the
        // default input type.
        when(node){
            is NumNode -> {
                editView.setText(node.value.toString())
                editView.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL
                editView.setTextColor(Colors.get(R.color.tNum))
            }
            is ECode -> {
                editView.setText(node.value)
            }
            is StrNode -> {
                editView.setText(node.value)
                editView.setTextColor(JianViewUtils.strColor)
            }
        }

        onClickContinue = {
            btnParContinue.visibility = View.GONE

            when(node){
                is NumNode -> {
                    node.value =
                        if(editView.text.toString().contains(".")){
                            JianEval.toDouble(editView.text.toString().trim())
                        }else{
                            JianEval.toInt(editView.text.toString().trim())
                        }
                }
                is ECode -> {
                    node.value = editView.text.toString().trim()
                }
                is StrNode -> {
                    node.value = editView.text.toString().trim()
                }
            }


            listener?.onSelected(node, null)
            listener?.complete()




            true
        }

        n_2.e(editView)
    }

    /**
     * Builds the candidate rows for listTag from root keywords, the explicit node2 list, mClass
     * members and, when there is no parent node, the edit context's imports. The mode decides
     * which are taken and in what order. Rows are built with mClass for type remapping, and null
     * rows are dropped.
     */
    fun fillItems(node: Node?, node2: J2Node?, mClass: LeiNode?, isCheckSymble: Boolean) {
        val nodes = mutableListOf<Node>()

        val fKeys = FUNKEYS

        // Root keywords appear only while the path holds just the root row.
        if(listCur.list.size == 1){
            // Mode 1 gets three extra keywords ahead of the set it shares with mode 0. Mode 2 gets
            // the booleans and FUNKEYS first, then a shorter keyword set.
            if(contentType == 1){
                listOf("创建功能","执行事件","引用类").forEach {
                    nodes.add(EKEY(it))
                }
            }
            when (contentType) {
                defaultType, 1 -> {
                    listOf("创建变量","循环","判断","如果真","返回","跳出循环","注释","布局").forEach {
                        nodes.add(EKEY(it))
                    }
                    nodes.add(BooleanNode(true))
                    nodes.add(BooleanNode(false))
                    fKeys.forEach {
                        nodes.add(EKEY(it))
                    }
                }
                2 -> {
                    nodes.add(BooleanNode(true))
                    nodes.add(BooleanNode(false))
                    fKeys.forEach {
                        nodes.add(EKEY(it))
                    }

                    listOf("循环","判断","如果真","布局").forEach {
                        nodes.add(EKEY(it))
                    }
                }
            }
        }

            // This block runs at every depth, not only at the root.
            when (contentType) {
                defaultType, 1,2 -> {
                    //表达式内容：表达式和符号，创建变量，循环方法
                    node2?.nodes?.forEach k@{
                        // node2 variables and functions are taken unchanged. Symbols are added
                        // only when isCheckSymble is true. return@k moves on to the next element.
                        if(it is NVarNode){
                            nodes.add(it)
                        }
                        else if(it is NFunNode) {
                            nodes.add(it)
                        }
                        else if(it is IMPORT){
                            // Imports named "视图" or "页面", or named in FUNKEYS, are skipped.
                            val funkey = fKeys.contains(it.name)
                            listOf("视图","页面").forEach { e ->
                                if(it.name == e){
                                    return@k
                                }
                            }
                            if(!funkey) {
                                nodes.add(it)
                            }
                        }
                        else if(it is SymbolNode && isCheckSymble){
                            nodes.add(it)
                        }
                    }

                    mClass?.vars?.also {
                        nodes.addAll(it)
                    }

                    mClass?.funs?.also {
                        nodes.addAll(it)
                    }

                    // The edit context's imports are offered only at the top level, where there is
                    // no parent node, and six listed names are excluded.
                    if(node == null){
                        listener?.getEditContext()?.getLeiNode()?.also {
                            it.imports.forEach k@{
                                listOf("EON","逻辑","数值","文本","视图","页面").forEach { e ->
                                    if(it.name == e){
                                        return@k
                                    }
                                }
                                nodes.add(it)


                            }
                        }
                    }

                }
                // Mode 3 takes every variable but only functions whose return type resolves, and
                // lists variables before functions.
                3 -> {
                    //选择参数,传递值

                    val varLs = mutableListOf<Node>()
                    val funLs = mutableListOf<Node>()

                    node2?.nodes?.forEach k@{
                        when(it){
                            is NVarNode->{
                                varLs.add(it)
                            }
                            is NFunNode->{
                                // Each check runs findClassData, which may load an import for
                                // every candidate.
                                if(isTypeResolvable(it.type)){
                                    funLs.add(it)
                                }
                            }
                        }

                    }

                    mClass?.vars?.also {
                        varLs.addAll(it)
                    }

                    mClass?.funs?.forEach {
                        if(isTypeResolvable(it.type)){
                            funLs.add(it)
                        }
                    }
                    nodes.addAll(varLs)
                    nodes.addAll(funLs)

                }
                // Mode 4 takes every function but only variables whose type resolves, and lists
                // functions first.
                4 -> {
                    val varLs = mutableListOf<Node>()
                    val funLs = mutableListOf<Node>()
                    node2?.nodes?.forEach k@{
                        when(it){
                            is NVarNode->{
                                if(isTypeResolvable(it.type)){
                                    varLs.add(it)
                                }
                            }
                            is NFunNode->{
                                funLs.add(it)
                            }
                        }
                    }

                    mClass?.vars?.forEach {
                        if(isTypeResolvable(it.type)){
                            varLs.add(it)
                        }
                    }

                    mClass?.funs?.also {
                        funLs.addAll(it)
                    }

                    nodes.addAll(funLs)
                    nodes.addAll(varLs)
                }
                // Mode 5 filters both variables and functions by whether their types resolve.
                5 -> {
                    val varLs = mutableListOf<Node>()
                    val funLs = mutableListOf<Node>()
                    node2?.nodes?.forEach k@{
                        when(it){
                            is NVarNode->{
                                if(isTypeResolvable(it.type)){
                                    varLs.add(it)
                                }
                            }
                            is NFunNode->{
                                if(isTypeResolvable(it.type)){
                                    funLs.add(it)
                                }
                            }
                        }
                    }

                    mClass?.vars?.forEach {
                        if(isTypeResolvable(it.type)){
                            varLs.add(it)
                        }
                    }

                    mClass?.funs?.forEach {
                        if(isTypeResolvable(it.type)){
                            funLs.add(it)
                        }
                    }

                    // Events come first, and only in mode 5.
                    mClass?.event?.also { nodes.addAll(it) }

                    nodes.addAll(funLs)
                    nodes.addAll(varLs)
                }
                // Mode 6 offers every import that loads, plus a "通用" type row.
                6->{
                    //选择类
                    listener?.getEditContext()?.getLeiNode()?.imports?.forEach {

                        if(StudioUtils.getLoader().load(it, listener!!) != null)
                        nodes.add(it)
                    }

                    nodes.add(ParTypeNode("通用"))
                }
            }


        val items = mutableListOf<ListRow>()

        // At the root, modes 0, 1, 2 and 4 get the "核心库" and "选择文件" rows first, each tagged by
        // index with the matching KEYTYPE value.
        if(listCur.list.size == 1) {
           if(contentType == 4 ||contentType == 1 || contentType == 0||contentType == 2 ){
               val types = listOf(KEYTYPE_CODEFUN,KEYTYPE_SELFILE)
               listOf("核心库","选择文件").forEachIndexed { index, key ->
                   ListItem().also {
                       it.setName(key)
                       it.type = types[index]
                       it.put("nameColor",Colors.get(R.color.red))

                       items.add(it)
                   }
               }
           }
        }
        nodes.forEach {
            //创建项目
            val e = buildItem(it, mClass)
            if(e != null) items.add(e)
        }

        listTag.clear()
        listTag.addAll(items)

        // The "no data" note is shown only when the list ends up empty.
        ttNoData.setVisibility(if(listTag.getList().isNotEmpty()) View.GONE else View.VISIBLE)

    }

}
