/*
 * Lets the user build a script node by walking down a path of choices: a variable, a function
 * call, an event, a keyword or a literal. listCur holds that path, with a root item at index 0,
 * and listTag offers the candidates for the path's last item. fillItems builds those candidates
 * from contentType, local nodes and class data. A tap goes to pushItem, which either finishes at
 * once through commitSelection and listener.complete, or opens the item with showItemAt.
 * showItemAt may place an editor in framePar and set onClickContinue, which the confirm button
 * runs before committing. showJianData must run first, because it resets the path to its root
 * item.
 */
package cn.obsavan.apps.extend.kr.editor.jian.selectdialog

import cn.obsavan.extend.studio.coder.editor.jianr.selectdialog.EonEditListView
import android.annotation.SuppressLint
import android.content.Context
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import cn.obsavan.apps.extend.kr.editor.jian.jianview.JianERView
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JianNodeDataView
import cn.obsavan.mbrowser.R
import app.list.DataItem
import cn.obsavan.toolutils.listview.ListView
import cn.obsavan.toolutils.listview.TagListView
import cn.obsavan.toolutils.utils.DiaUtils
import cn.obsavan.toolutils.utils.DisplayUtils
import cn.obsavan.toolutils.utils.ViewUtils
import app.renroto.JianEval
import jian.schema.NodeSchema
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
import cn.nr19.jian_view.editor.token.ECode
import cn.obsavan.extend.studio.coder.editor.token.EKEY
import cn.nr19.jian_view.editor.token.JianChildFun
import cn.nr19.jian_view.utils.JianViewUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ThreadUtils
import app.jian.parse.Parser2
import com.blankj.utilcode.util.ColorUtils

class JianObjSelectView:FrameLayout {

    /**
     * Receives the chosen node through onSelect and the close signal through complete. It also
     * supplies jianContext, whose root data holds the imports and whose title is passed to every
     * NodeSchema lookup. Several paths dereference it with !!, so it has to be set before items
     * that reach those paths are opened.
     */
    var listener: JianObjSelectListener? =null

    lateinit var ttName: TextView
    /**
     * Path of chosen items. Index 0 is always the root item added by showJianData, so "list.size
     * == 1" is tested throughout to mean that nothing has been chosen yet.
     */
    lateinit var listCur: ListView
    /**
     * Candidates for the current path end. fillItems rebuilds it, and showItemAt clears it.
     */
    lateinit var listTag: TagListView
    lateinit var ttNoData: TextView
    /**
     * Holds at most one inline editor (parameter form, text or number editor, EON list, child
     * function). Every showItemAt and showJianData empties and hides it.
     */
    lateinit var framePar: FrameLayout

    /**
     * Secondary button whose text and click handler are set per editor ("继续" for a function
     * result, "添加" for EON). It is hidden on every reset.
     */
    lateinit var btnParContinue:TextView

    lateinit var btnOn: TextView

    /**
     * Selects which candidate set fillItems builds (0 to 6). In mode 6, imports are shown and
     * picked as data types instead of as calls.
     */
    var contentType=DEFAULT_TYPE

    /**
     * Hook set by the current editor. btnOn and the "继续" button run it first. A true result means
     * the editor has already finished the job, and a false result lets the normal step proceed. It
     * is reset to null whenever the editor area is reset.
     */
    var onClickContinue:(()->Boolean)?=null

    /**
     * Class data given to showJianData. onNodeSelected resolves preloaded nodes against it, and
     * the parameter form receives it.
     */
    var nJianData: LeiNode?=null

    /**
     * Negative type codes mark the two fixed root entries, so the tag click handler can tell them
     * apart from real ListItems.
     */
    val KEYTYPE_CODEFUN=-11
    val KEYTYPE_SELFILE=-12

    /**
     * Keyword names that need more input. pushItem never commits them directly, and fillItems
     * leaves out imports that share these names.
     */
    val FUNKEYS = listOf("符号","文本","简(E3)","JS","EON","数值")

    /**
     * Inflates the dialog layout, binds the views and wires the buttons. The optional continue
     * button, empty-state text and editor frame start hidden.
     */
    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.kr_jian_dialog_sel_var,this)
        ttName = findViewById(R.id.ttName)
        listCur =findViewById(R.id.listCur)
        listTag = findViewById(R.id.listTag)
        ttNoData = findViewById(R.id.ttNoData)
        framePar=findViewById(R.id.framePar)
        btnParContinue=findViewById(R.id.btnContinue)

        btnOn= findViewById(R.id.btnOn)

        listCur.bindList(R.layout.kr_jian_tag_item_cur,1,true)

        listTag.initStyle(R.layout.kr_jian_tag_item)

        btnParContinue.visibility = View.GONE
        ttNoData.visibility = View.GONE
        framePar.visibility = View.GONE

        // The tap position is ignored: tapping any path item reopens the last item of the path.
        listCur.nAdapter?.setOnItemClickListener { _, _, _ ->
            showItemAt(listCur.list.size-1)
            false
        }

        // Three kinds of candidate: the "核心库" entry, which does nothing, the "选择文件" entry, and
        // ordinary ListItems, which are pushed onto the path.
        listTag.setOnItemClickListener { view, i, item ->
            if(item.type == KEYTYPE_CODEFUN){
                // the core library entry has no action here
            }else if(item.type == KEYTYPE_SELFILE){
                listener?.let {
                    // Asks for text at the tapped view's screen position. The inner "it" is the
                    // entered string, which becomes a StrNode item built against an empty LeiNode.
                    it.jianContext()?.showTextInput(DisplayUtils.getScreenX(view!!), DisplayUtils.getScreenY(view), "",true){
                        pushItem(buildItem(StrNode(it), LeiNode()))
                    }
                }
            }else{
                // Every tag except the two fixed entries is created as a ListItem by fillItems, so
                // this cast relies on listTag holding only those items.
                pushItem(item as ListItem)
            }

        }

        btnOn.setOnClickListener {
            // A hook returns true when it has already selected and completed, as the text and
            // child-function editors do. The parameter-form hook returns false after writing the
            // arguments, so the call is then committed here.
            if (onClickContinue?.invoke() == true) return@setOnClickListener
            commitSelection()
            listener?.complete()
        }

        // Closes without selecting anything.
        findViewById<View>(R.id.btnUn).setOnClickListener {
            listener?.complete()
        }
    }

    companion object{

        const val DEFAULT_TYPE=0

    }

    /**
     * Appends a chosen candidate to the path, then either finishes or opens it. Function
     * declarations are always opened because their arguments still have to be filled in.
     */
    fun pushItem(itemT: ListItem){
        val nd = itemT.node
        if(nd is NFunNode){
            // The declaration is kept as sourceNode, and the path carries a new GFunNode call with
            // the same name and return type. showItemAt reads the declared parameters from
            // sourceNode, and commitSelection passes it to onSelect.
            itemT.sourceNode = nd
            val funNode = GFunNode()
            funNode.name = nd.name
            funNode.type = nd.type
            itemT.node = funNode
            listCur.list.add(itemT)
            listCur.re()
            showItemAt(listCur.list.size-1)
            return
        }

        // hasPars marks nodes that need further input. Any other node commits immediately unless
        // its dataType resolves to a class that could be entered.
        var hasPars=false
        if(nd is NVarNode){
            // The declaration is replaced by a VarNode reference with the same name and type. A
            // variable with a declared type is always opened, so its members can be chosen.
            val vd = VarNode(nd.name, 0)
            vd.type = nd.type
            itemT.node = vd
            hasPars=vd.type!=null
        }else if(nd is EKEY){
            if(FUNKEYS.contains(nd.name)){
                hasPars = true
            }
        }
        listCur.list.add(itemT)
        listCur.re()
        // Example: a SymbolNode or the keyword "循环" has no pars and a null dataType, so it commits
        // at once. "文本" is in FUNKEYS, so it is opened in its editor instead.
        if(!hasPars && !hasClassData(itemT.dataType)){
            commitSelection()
            listener?.complete()
        }else{
            showItemAt(listCur.list.size-1)
        }
    }

    @SuppressLint("SetTextI18n")
    fun showJianData(jianData: LeiNode,type:Int){
        framePar.removeAllViews()
        framePar.visibility = View.GONE
        onClickContinue=null
        btnParContinue.visibility = View.GONE
        ViewUtils.setViewVisible(this,true)

        ThreadUtils.runOnUiThread {
            framePar.isEnabled=true
        }

        contentType = type
        nJianData = jianData
        listCur.clearItems()
        val rootItem = ListItem("类")
        listCur.addItem(rootItem)
        listCur.visibility = View.GONE

        fillItems(null,null,jianData,false)

    }

    /**
     * Preselects an existing expression. The text is parsed, and only a result with exactly one
     * top-level node is passed to onNodeSelected. Null or empty text and any parse exception leave
     * the view unchanged.
     */
    fun parseCode(content:String?){
        if(!content.isNullOrEmpty()){
            try {
                val j2 = Parser2.Compiler.parse(content,false)
                if(j2.nodes.size==1){
                    val node = j2.nodes[0]
                    onNodeSelected(node)
                }
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Finds the class behind a type. A classData already attached to the type is returned as is.
     * Otherwise the first root import whose name equals the type name is built through NodeSchema
     * and returned, even if building yields null. The built class is not stored back on the type.
     * The result is null for a null type, a missing listener, context or root data, or no matching
     * import.
     */
    fun resolveClassData(type: ParTypeNode?): LeiNode? {
        if(type==null){

        }else{
            if(type.classData!=null){
                return type.classData
            }
            listener?.let {
                val jieContext = it.jianContext()
                if(jieContext != null){
                    val data = jieContext.getRootData()
                    if(data != null){
                        if(type.classData==null){
                            data.getImports().forEach { imp->
                                if(imp.name == type.name){
                                    var classData = NodeSchema().findOrBuildNode(imp.path, listener!!.jianContext().getTitle())
                                    if(classData != null){
                                        val classPars = classData.dataTypePars
                                        if(classPars != null){
                                            // Generic arguments are bound only when the counts
                                            // match. Example: one fan and one declared data type
                                            // parameter gives setDataType(0, fans[0]). With two
                                            // fans against one parameter, nothing is bound and the
                                            // unbound class is still returned.
                                            if(type.fans.size == classPars.size){
                                                for (index in type.fans.indices){
                                                    classData?.setDataType(index,type.fans[index])
                                                }
                                            }
                                        }
                                    }
                                    return classData
                                }
                            }
                        }else{
                            return type.classData
                        }
                    }
                }
            }

        }
        return null
    }

    /**
     * Rebuilds listTag. selfNode is the node being entered (null at the root). parentJ2Node
     * supplies local nodes, classData supplies vars, funs and events, and containClassData lets
     * SymbolNodes from parentJ2Node through. Each node goes through createItem, and any null
     * result is dropped.
     */
    fun fillItems(selfNode: Any?,parentJ2Node: J2Node?,classData: LeiNode?, containClassData:Boolean){
        val dataList = ArrayList<Node>()
        // Keywords are offered only at the root level. Modes 0 and 1 get the statement keywords,
        // and mode 1 gets three more first. Mode 2 gets booleans and FUNKEYS before a shorter
        // keyword list. Other modes get no keywords.
        if(listCur.list.size == 1){
            if(contentType == 1){
                listOf("创建功能","执行事件","引用类").forEach {
                    dataList.add(EKEY(it))
                }
            }
            if(contentType == 1 || contentType == 0){
                listOf("创建变量","循环","判断","如果真","返回","跳出循环","注释","布局" ).forEach {
                    dataList.add(EKEY(it))
                }
                dataList.add(BooleanNode(true))
                dataList.add(BooleanNode(false))

                FUNKEYS.forEach {
                    dataList.add(EKEY(it))
                }
            }else if(contentType == 2){
                dataList.add(BooleanNode(true))
                dataList.add(BooleanNode(false))
                FUNKEYS.forEach {
                    dataList.add(EKEY(it))
                }
                listOf("循环","判断","如果真","布局").forEach {
                    dataList.add(EKEY(it))
                }
            }
        }
        when(contentType){
            DEFAULT_TYPE,1,2 ->{
                // Modes 0 to 2 list local declarations and imports, except imports named in
                // FUNKEYS, "视图" or "页面". Symbols are listed only when containClassData is true,
                // which is how the "符号" keyword shows its operators.
                parentJ2Node?.nodes?.forEach {
                    if(it is NVarNode){
                        dataList.add(it)
                    }else if(it is NFunNode){
                        dataList.add(it)
                    }else if(it is IMPORT) {
                        if(!FUNKEYS.contains(it.name)){
                            if(!listOf("视图","页面").contains(it.name)){
                                dataList.add(it)
                            }
                        }
                    }else if(it is SymbolNode && containClassData){
                        dataList.add(it)
                    }
                }
                classData?.getVars()?.forEach {
                    dataList.add(it)
                }
                classData?.getFuns()?.forEach {
                    dataList.add(it)
                }
                // Root imports are added only when no node is being entered, so members of a class
                // are never mixed with top-level imports.
                if(selfNode==null){
                    listener?.jianContext()?.getRootData()?.getImports()?.forEach {
                        if(!listOf("EON","逻辑","数值","文本","视图","页面").contains(it.name)){
                            dataList.add(it)
                        }
                    }
                }
            }
            // Mode 3: all variables first, then only functions whose return type resolves to a
            // class.
            3 ->{

                val vars = ArrayList<Node>()
                val vars2 = ArrayList<Node>()
                parentJ2Node?.nodes?.forEach {
                    if(it is NVarNode){
                        vars.add(it)
                    }else if(it is NFunNode){
                        if(hasClassData(it.type))
                            vars2.add(it)
                    }
                }

                classData?.getVars()?.let {
                    vars.addAll(it)
                }
                classData?.getFuns()?.forEach {
                    if(hasClassData(it.type))
                        vars2.add(it)
                }

                dataList.addAll(vars)
                dataList.addAll(vars2)

            }
            // Mode 4: all functions first, then only variables whose type resolves to a class.
            4 ->{

                val vars = ArrayList<Node>()
                val vars2 = ArrayList<Node>()
                parentJ2Node?.nodes?.forEach {
                    if(it is NVarNode && hasClassData(it.type)){
                        vars.add(it)
                    }else if(it is NFunNode){
                        vars2.add(it)
                    }
                }

                classData?.getVars()?.forEach {
                    if(hasClassData(it.type))
                        vars.add(it)
                }
                classData?.getFuns()?.let {
                    vars2.addAll(it)
                }

                dataList.addAll(vars2)
                dataList.addAll(vars)

            }
            // Mode 5: the class's events first, then functions and variables whose types resolve
            // to a class.
            5 ->{

                val vars = ArrayList<Node>()
                val vars2 = ArrayList<Node>()
                parentJ2Node?.nodes?.forEach {
                    if(it is NVarNode && hasClassData(it.type)){
                        vars.add(it)
                    }else if(it is NFunNode){
                        if(hasClassData(it.type))
                            vars2.add(it)
                    }
                }

                classData?.getVars()?.forEach {
                    if(hasClassData(it.type))
                        vars.add(it)
                }
                classData?.getFuns()?.forEach {
                    if(hasClassData(it.type))
                        vars2.add(it)
                }

                classData?.event?.let {
                    dataList.addAll(it)
                }
                dataList.addAll(vars2)
                dataList.addAll(vars)

            }
            // Mode 6 offers types: each root import whose class can be built, plus the generic
            // "通用" type. Imports that fail to build are skipped.
            6 ->{
                listener?.jianContext()?.getRootData()?.getImports()?.forEach {
                    val cls =NodeSchema().findOrBuildNode(it.path, listener!!.jianContext().getTitle())
                    if(cls != null){
                        dataList.add(it)
                    }
                }
                dataList.add(ParTypeNode("通用"))
            }

        }
        val listItems = ArrayList<DataItem>()
        // The two fixed red entries are added before all other candidates, only at the root and
        // only in modes 0, 1, 2 and 4.
        if(listCur.list.size == 1){
            if( contentType==4 ||  contentType==1 || contentType==DEFAULT_TYPE || contentType==2){
                val titles= listOf("核心库","选择文件")
                val keyTypes = listOf(KEYTYPE_CODEFUN,KEYTYPE_SELFILE)
                for (index in titles.indices){
                    val item = ListItem()
                    item.setName(titles[index])
                    item.type = keyTypes[index]
                    item.putValue("nameColor",ColorUtils.getColor(R.color.red))
                    listItems.add(item)
                }
            }
        }
        dataList.forEach { node->
            val item = createItem(node,classData)
            if(item != null)listItems.add(item)
        }
        listTag.clear()
        listTag.addTags(listItems)


        // The empty-state text appears only when no candidate survived createItem.
        ttNoData.visibility = if(listTag.getList().isNotEmpty())View.GONE else View.VISIBLE
    }

    /**
     * Builds the display text for a node. Function parameter types are mapped through
     * resolveTypeName, and "通用" is used when a parameter has no type. Example: pars typed T and
     * untyped, with dataTypeForm mapping T to 文本, gives "f(文本,通用)".
     */
    fun describeNode(obj:Node, classData: LeiNode?):String{
        var content=""
        if(obj is NFunNode){
            obj.pars.forEach {
                content += resolveTypeName(it.type?.name?:"通用",classData)+","
            }
            if(content.endsWith(","))content=content.substring(0,content.length-1)
            return "${obj.name}(${content})"
        }else if(obj is GFunNode){
            return obj.toStr(0)
        }else if(obj is NEventNode){
            // Each event parameter shows its name, plus ":type" unless the type is null or "通用".
            // An unnamed parameter shows its type instead. Example: a untyped and b of type T give
            // "e{a,b:T ->..}".
            obj.pars.forEach {
                content += (it.name)
                if(it.name.isEmpty()){
                    content += (it.type)
                }else{
                    if(it.type!=null && it.type?.name!="通用"){
                        content += ":${it.type?.name}"
                    }
                }
                content += ","
            }
            if(content.endsWith(","))content=content.substring(0,content.length-1)
            return "${obj.name}{${content} ->..}"
        }else if(obj is NVarNode){
            return obj.name
        }else if(obj is ECode){
            return when(obj.type){
                "'"->{
                    "E3"
                }
                "js"->{
                    "JS"
                }
                "e2"->{
                    "E2"
                }
                else->{
                    "文本"
                }
            }
        }else if(obj is StrNode){
            return  "文本"
        }else if(obj is NumNode){
            return  "数值"
        }else if(obj is IMPORT){
            // If the import's class cannot be built, a message is shown and the plain import name
            // is used as the label.
            val cls = NodeSchema().findOrBuildNode(obj.path, listener!!.jianContext().getTitle())?: run {
                DiaUtils.showText("echo:数据类型无效 ${obj.name}")
                return obj.name
            }

            return if(contentType == 6){
                cls.toDataTypeStr()
            }else{
                cls.toNewStr()
            }
        }
        return obj.toStr(0)
    }

    /**
     * Maps a type name through the class's dataTypeForm. Example: with the mapping T to 文本, "T"
     * becomes "文本". Without a class or a key, the name is returned unchanged.
     */
    fun resolveTypeName(type:String,classData: LeiNode?):String{
        var n=type
        if(classData!=null){
            if(classData.dataTypeForm.containsKey(type)){
                classData.dataTypeForm[type]?.let {
                    n = it
                }
            }
        }
        return n
    }

    /**
     * True only when the type is non-null and resolveClassData finds a class for it.
     */
    fun hasClassData(type:ParTypeNode?):Boolean{
        if(type==null)return false
        return resolveClassData(type) != null
    }

    /**
     * Path and candidate entry. node is what gets selected. sourceNode keeps the matched
     * declaration: the NFunNode behind a call, or the var or import behind a reference. dataType
     * is the type used to enter the item.
     */
    inner class ListItem : DataItem{
        var node: Node? =null
        var sourceNode: Node?=null

        constructor() : super()

        constructor(name:String) : super() {
            setName(name)
        }

        var dataType: ParTypeNode?=null
            set(value) {
                field=value
                // The type name is mirrored into the "msg" value, and a null type gives an empty
                // string.
                putValue("msg",value?.name?:"")
            }
    }

    /**
     * Turns a candidate node into a coloured ListItem. It returns null for unsupported kinds, and
     * also for imports whose class cannot be built after a message is shown, so fillItems drops
     * them.
     */
    fun createItem(node: Node, classData: LeiNode?):ListItem?{
        var item:ListItem
        if(node is EKEY){
            item = ListItem()
            item.setName(node.name)
            item.putValue("nameColor", ColorUtils.getColor(R.color.name))
            item.node = node
            return  item
        }else if(node is NVarNode){
            item = ListItem()
            item.putValue("nameColor", ColorUtils.getColor(R.color.varName))
            item.setName(node.name)
            val t=node.type
            if(t!=null && t.name != "通用"){
                // A fresh ParTypeNode holding only the name is stored. Its class is found later by
                // name among the root imports, and an untyped variable gets "通用".
                item.dataType = ParTypeNode(t.name)
            }else{
                item.dataType = ParTypeNode("通用")
            }
            item.node = node
            return  item
        }else if(node is ParTypeNode){
            item = ListItem()
            item.setName(node.name)
            item.putValue("nameColor",ColorUtils.getColor(R.color.parType))
            item.node = node
            return  item
        }else if(node is IMPORT){
            item = ListItem()

            val cls = NodeSchema().findOrBuildNode(node.path, listener!!.jianContext().getTitle())
            if(cls!=null){
                // In mode 6 the import is offered as a ParTypeNode that already carries its class,
                // so resolveClassData returns that class without a lookup.
                if(contentType == 6){
                    item.setName(if(node.name.isEmpty())cls.toDataTypeStr() else node.name)
                    item.putValue("nameColor",ColorUtils.getColor(R.color.parType))
                    val t = ParTypeNode(node.name)
                    t.classData = cls
                    item.node = t
                    return  item
                }
                // In other modes the import becomes a function named after it that returns its own
                // type and takes the class's pars. Picking it therefore goes through pushItem's
                // function branch and opens the parameter form when pars exist.
                val funNode = NFunNode()
                funNode.name = node.name
                funNode.type = ParTypeNode(node.name)
                funNode.pars.addAll(cls.pars)
                return createItem(funNode,classData)
            }else{
                val text ="未知引用类 ${node.name}"
                DiaUtils.showText("echo:${text}")
                return null
            }
        }else if(node is NFunNode){
            item = ListItem()
            item.setName(describeNode(node,classData))
            item.putValue("nameColor",ColorUtils.getColor(R.color.funName))
            // The return type name is mapped through resolveTypeName. A function with no return
            // type gets a ParTypeNode with an empty name.
            item.dataType = ParTypeNode(resolveTypeName(node.type?.name?:"",classData))
            item.node = node

            return  item
        }else if(node is NEventNode){
            // Event, boolean, number and symbol items do not return here. They fall through to the
            // shared node assignment at the end.
            item = ListItem()
            item.putValue("nameColor",ColorUtils.getColor(R.color.funName))
            item.setName(describeNode(node,null))
        }else if(node is BooleanNode){
            item = ListItem()
            item.setName(node.toStr(0))
            item.putValue("nameColor", JianViewUtils.keyColor)
        }else if(node is NumNode){
            item = ListItem()
            item.setName(node.toStr(0))
            item.putValue("nameColor",ColorUtils.getColor(R.color.tNum))
        }else if(node is SymbolNode){
            item = ListItem()
            item.setName(node.toStr(0))
            item.putValue("nameColor", JianViewUtils.keyColor)
        }else{
            return null
        }
        item.node = node
        return item
    }

    /**
     * Loads an existing node into the path and opens it. A SymbolNode opens the "符号" keyword
     * instead. Other nodes are matched against nJianData by buildItem. Without nJianData the
     * non-Obj2Node branch returns early, while the Obj2Node branch still reopens the current last
     * item.
     */
    fun onNodeSelected(eobj: Node){
        if(eobj is Obj2Node){
            nJianData?.let {
                val item = buildItem(eobj,it)
                listCur.addItem(item)
            }
        }else{
            if(eobj is SymbolNode){
                val symbolItem = ListItem()
                symbolItem.node = EKEY("符号")
                symbolItem.setName("符号")
                pushItem(symbolItem)
                return
            }else{
                val data = nJianData ?: return
                val item = buildItem(eobj, data)
                listCur.addItem(item)
            }
        }

        showItemAt(listCur.list.size-1)
    }

    /**
     * Shows the item at pos. Everything is reset first, then the node kind decides what follows:
     * the parameter form, a keyword editor, the literal editor, the child-function editor, or the
     * members of the item's class. The final block lists class members whenever classData
     * resolves.
     */
    fun showItemAt(pos:Int){
        framePar.removeAllViews()
        framePar.visibility = View.GONE
        onClickContinue=null
        btnParContinue.visibility = View.GONE
        ViewUtils.setViewVisible(this,true)

        val item= listCur.getItem(pos) as ListItem

        listTag.clear()

        listCur.visibility = if(listCur.list.size > 1)View.VISIBLE else View.GONE

        val obj = item.node
        // Starts as the item's dataType. Function, variable and import branches may replace it
        // before the final member listing.
        var classData=item.dataType
        if(obj is GFunNode){
            classData = obj.type ?:classData

            val org = item.sourceNode
            if(org is NFunNode){
                // Parameter form: row 0 shows the return type, and each declared parameter gets
                // one row after it. Existing arguments of the call are loaded into row index+1.
                // Arguments beyond the declared rows are not shown.
                if(org.pars.size > 0){
                    val parLay = JianObjSelContnetView(context,nJianData!!,listener!!.jianContext())

                    framePar.addView(parLay)
                    framePar.visibility = View.VISIBLE
                    val type = item.node as GFunNode
                    parLay.removeAllViews()
                    parLay.nObj = type
                    type.type = org.type

                    parLay.addView(TextView(context).apply {
                        minHeight = DisplayUtils.dpToPx(35)
                        setTextColor(JianViewUtils.keyColor)
                        setPadding(DisplayUtils.dpToPx(10),0,0,DisplayUtils.dpToPx(1))
                        textSize = 14f
                        gravity=Gravity.CENTER_VERTICAL
                        text = if(type.type!=null) "返回：${type.type!!.toStr(0)}" else "无返回"
                    })

                    // one row per parameter of the function
                    org.pars.forEachIndexed { _, p->
                        val keyName = p.name

                        val contentView1 = View.inflate(parLay.context, R.layout.kr_jian_openview_jiantagcontent, null)
                        val keyView = contentView1.findViewById<TextView>(R.id.name)
                        val valueView = contentView1.findViewById<JianNodeDataView>(R.id.value)
                        keyView.text = keyName+"："
                        keyView.setOnClickListener {
                        }
                        valueView.resetLayoutSpacing()
                        valueView.bindData(ENodes(),parLay.listenern,parLay.jianData){
                        }
                        parLay.addView(contentView1)
                    }

                    type.pars.forEachIndexed { index, p ->
                        if(parLay.childCount > index+1 ){
                            val valueView = parLay.getChildAt(index+1).findViewById<View>(R.id.value)

                            if(valueView is JianNodeDataView){
                                when (p) {
                                    is ENodes -> {
                                        valueView.loadData(p)
                                    }
                                    else -> {
                                        valueView.loadData(ENodes().apply {
                                            datas.add(p)
                                        })
                                    }
                                }
                            }
                        }
                    }

                    // Rebuilds the call's arguments from rows 1 onward in row order and refreshes
                    // the label. It returns false so that btnOn goes on to commit, or so that "继续"
                    // lists the result's members. It returns true only when nObj is not a
                    // GFunNode, after showing "内容无效".
                    onClickContinue = {

                        val type = parLay.nObj
                        var initOk=true
                        if(type is GFunNode){
                            type.pars.clear()
                            for(index in 1 until parLay.childCount){
                                val inView = parLay.getChildAt(index)
                                var jianNode:JianNodeDataView?=null
                                if(inView != null){
                                    val valueView = inView.findViewById<View>(R.id.value)
                                    if(valueView is JianNodeDataView){
                                        jianNode = valueView
                                    }
                                }
                                if(jianNode != null){
                                    type.pars.add(jianNode.getNodeOrDefault())
                                }
                            }
                        }

                        btnParContinue.visibility = View.GONE

                        if(type is GFunNode){
                            item.node = type
                            item.setName(describeNode(type, resolveClassData(classData)))
                            initOk = false
                        }else{
                            DiaUtils.showText("内容无效")
                        }
                        initOk
                    }
                    // "继续" appears only when the declared return type resolves to a class. Its
                    // handler lists that class's members after the arguments are written.
                    resolveClassData(org.type)?.let { cls ->

                        btnParContinue.text="继续"
                        btnParContinue.visibility = View.VISIBLE
                        btnParContinue.setOnClickListener {
                            if (onClickContinue?.invoke() == true) return@setOnClickListener
                            fillItems(obj,null, cls,false)
                        }
                    }?:run {
                        btnParContinue.visibility = View.GONE
                    }
                    return
                }else{
                    // A call without parameters enters its return type through the final member
                    // listing.
                    classData = org.type?: classData
                }
            }


        }else if(obj is EKEY){
            val title = item.getName2()
            when(title){
                "简(E3)", "JS" ->{
                    showEditor(ECode(if(title == "JS") ECode.TYPE_JS else ECode.TYPE_E3,""))
                    return
                }
                "EON" ->{
                    // Shows an EON list editor with one empty entry, and the "添加" button is wired
                    // to it. commitSelection later reads the result from this view when it is
                    // framePar's only child.
                    val eonList = EonEditListView(context, null)
                    framePar.visibility = View.VISIBLE
                    framePar.removeAllViews()
                    framePar.addView(eonList)
                    eonList.jianContext = listener!!.jianContext()
                    eonList.re()
                    btnParContinue.text = "添加"
                    btnParContinue.visibility = View.VISIBLE

                    btnParContinue.setOnClickListener(EonAddClick(eonList,0))

                    (eonList.layoutParams as ViewGroup.MarginLayoutParams).apply {
                        topMargin = DisplayUtils.dpToPx(10)
                        bottomMargin = DisplayUtils.dpToPx(10)
                    }

                    val emptyEntry = DataItem()

                    eonList.list.add(emptyEntry)
                    eonList.re()
                    return
                }
                "文本" ->{
                    showEditor(StrNode(""))
                    return
                }
                "数值", "数字" ->{
                    showEditor(NumNode(0))
                    return
                }
                "符号" ->{
                    // Fills a temporary J2Node with operator SymbolNodes and lists them with
                    // containClassData set. The path now has two items, so no root keywords are
                    // added. The keyword item's null dataType keeps the final block from replacing
                    // this list.
                    val eSym = J2Node()
                    val indexStr =
                        listOf("=","+","-","×", "÷", "%", "!", "<", ">",".", "(", ")", "[", "]", "==", "<=", ">=" )

                    indexStr.forEach {
                        eSym.nodes.add(SymbolNode(it))
                    }
                    fillItems(obj, eSym,null,true)
                }
                "判断","循环","如果真" ->{

                }
                else ->{
                }
            }
        }else if(obj is NumNode || obj is StrNode|| obj is ECode){
            // Literal nodes are reopened in the editor on the node itself, so an edit changes that
            // node in place.
            showEditor(item.node!!)
            return
        }else if(obj is JianChildFun){
            // Child-function editor: one view for the parameters and one for the body. Its hook
            // keeps only the ParNode entries, rebuilds the body, selects the node and completes.
            // It returns true, so btnOn does not commit again.
            val view = View.inflate(context, R.layout.kr_jian_objsel_childfun, null)

            val viewPar = view.findViewById<JianNodeDataView>(R.id.par)
            val jianView = view.findViewById<JianERView>(R.id.jianView)

            val jianCtx = listener!!.jianContext()
            viewPar.bindData(ENodes(obj.pars),jianCtx,jianCtx.getRootData()){}
            jianView.loadNode(obj.stat, jianCtx, jianCtx.getRootData())
            framePar.visibility = View.VISIBLE
            framePar.removeAllViews()
            framePar.addView(view)
            jianView.up = true
            onClickContinue={
                framePar.removeAllViews()
                btnParContinue.visibility = View.GONE
                obj.pars.clear()
                val nd = viewPar.getNodeOrDefault()
                if(nd is ENodes){
                    nd.datas.forEach {
                        if(it is ParNode){
                            obj.pars.add(it)
                        }
                    }
                }
                obj.stat = jianView.buildJ2Node()
                listener?.onSelect(obj,null)
                listener?.complete()
                true
            }
        }else if(obj is VarNode){
            // A variable is entered through its own declared type, falling back to the item's
            // dataType.
            classData = obj.type ?: item.dataType
        }else if(obj is IMPORT){
            val cls = NodeSchema().findOrBuildNode(obj.path, listener!!.jianContext().getTitle())
            fillItems(obj,null,cls,false)
        }else{
            item.dataType?.name
        }

        // Lists the members of the resolved class, replacing whatever candidates were shown
        // before.
        classData?.let { cls ->
            resolveClassData(cls)?.let {
                fillItems(obj,null,it,false)
            }
        }

    }

    /**
     * Hands the path's last node to listener.onSelect. It returns false when only the root is
     * present or the last node is null, and true otherwise. Items between the root and the last
     * item are joined with "." in front of call and event names. Example: middle items with texts
     * a and b and call f give "a.b.f".
     */
    fun commitSelection():Boolean{
        if(listCur.list.size == 1){
            return false
        }
        val lastItem= listCur.getItem(listCur.list.size-1) as ListItem
        lastItem.node?.let { node->

            if(node is GFunNode && lastItem.sourceNode is NFunNode){
                buildPath()
                val funNode = node
                var path=""
                for(p in 1 until listCur.list.size-1){
                    val pathItem = listCur.getItem(p) as ListItem
                    path += itemText(pathItem)+"."
                }
                funNode.name = "$path${funNode.name}"
                listener?.onSelect(funNode,lastItem.sourceNode as NFunNode)
                return true
            }else if(node is VarNode){
                // A variable is renamed to the full path of all non-root items, itself included.
                // Example: items x then y give "x.y".
                node.name = buildPath()
                listener?.onSelect(node,null)
                return true
            }else if(node is NEventNode){
                // The event is copied so that the listed declaration keeps its unprefixed name.
                // Only the copy receives the path prefix.
                val obj = NEventNode()
                val startItem = lastItem.node as NEventNode
                obj.name = "${startItem.name}"
                obj.pars.addAll(startItem.pars)
                obj.type = startItem.type
                obj.j2 = startItem.j2

                var path=""
                for(i in 1 until listCur.list.size-1){
                    val it = listCur.getItem(i) as ListItem
                    path += itemText(it)+"."
                }

                obj.name = path+"${obj.name}"

                listener?.onSelect(obj,null)
                return true
            }else if(node is EKEY){
                listener?.let {

                    // "EON" yields the editor list's content, or an empty EONNode when no editor
                    // is open. Every other keyword name is turned into a node by
                    // JianEval.createNode.
                    val result = when(node.name){
                        "EON"->{
                            if(framePar.childCount == 1 && framePar.getChildAt(0) is EonEditListView){
                                (framePar.getChildAt(0) as EonEditListView).get()
                            }else{
                                EONNode()
                            }
                        }
                        else->{
                            JianEval.createNode(node.name)
                        }
                    }
                    it.onSelect(result,null)
                }
                return true
            }else{
                // Symbols, types and any other nodes are passed as they are, together with their
                // matched declaration if there is one.
                listener?.onSelect(node,lastItem.sourceNode)
                return true
            }
        }
        return false
    }

    fun itemText(item:ListItem):String{
        return item.getName2()
    }

    /**
     * Joins the texts of every item after the root with "." and drops the trailing dot. With only
     * the root it returns an empty string.
     */
    fun buildPath():String{
        var path=""
        for(p in 1 until listCur.list.size){
            val pathItem = listCur.getItem(p) as ListItem
            path += itemText(pathItem)+"."
        }
        if(path.endsWith("."))path = path.substring(0,path.length-1)
        return path
    }

    @SuppressLint("NewApi")
    fun showEditor(obj: Node){
        val editText = EditText(context).apply {
            textSize = 15f
            setPadding(DisplayUtils.dpToPx(10),DisplayUtils.dpToPx(5),DisplayUtils.dpToPx(10),DisplayUtils.dpToPx(5))
            setBackgroundResource(R.drawable.bg_x_r5)
            minHeight = DisplayUtils.dpToPx(60)
        }

        framePar.visibility = View.VISIBLE
        framePar.removeAllViews()
        framePar.addView(editText)
        (editText.layoutParams as FrameLayout.LayoutParams).marginStart = DisplayUtils.dpToPx(10)
        (editText.layoutParams as FrameLayout.LayoutParams).marginEnd = DisplayUtils.dpToPx(10)

        when (obj) {
            is NumNode -> {
                editText.setText(obj.value.toString())
                // The flags are distinct bits, so adding them equals or-ing them: decimal, signed
                // numeric input.
                editText.inputType = InputType.TYPE_CLASS_NUMBER + InputType.TYPE_NUMBER_FLAG_DECIMAL + InputType.TYPE_NUMBER_FLAG_SIGNED
                editText.setTextColor(ColorUtils.getColor(R.color.tNum))
            }
            is ECode -> {
                editText.setText(obj.value)
            }
            is StrNode -> {
                editText.setText(obj.value)
                editText.setTextColor(JianViewUtils.tStrColor)
            }
        }

        onClickContinue={
            btnParContinue.visibility = View.GONE
            when (obj) {
                is ECode -> {
                    obj.value = editText.text.toString().trim()
                }
                is NumNode -> {
                    val str = editText.text.toString().trim()
                    val v: Number = if(str.contains(".")){
                        JianEval.toDouble(str)
                    }else{
                        JianEval.toInt(str)
                    }

                    obj.value = v
                }
                is StrNode -> {
                    obj.value = editText.text.toString().trim()
                }
            }
            listener?.onSelect(obj,null)
            listener?.complete()
            true
        }
        KeyboardUtils.showSoftInput(editText)
    }

    /**
     * Builds a path item for an existing node and looks up its declaration in clsData. For a
     * variable, the first same-named class var sets sourceNode and dataType. Failing that, a
     * same-named root import whose class builds is used, with a type named after the import.
     */
    fun buildItem(node:Node,clsData: LeiNode):ListItem{
        val item = ListItem()
        item.setName(describeNode(node,clsData))
        item.node = node
        if(node is VarNode){

            clsData.getVars().forEach {
                if(it.name == node.name){
                    if(item.sourceNode==null){
                        item.sourceNode=it
                        item.dataType = it.type
                    }
                }
            }
            if(item.sourceNode==null){
                listener?.jianContext()?.getRootData()?.getImports()?.forEach {
                    if(it.name == node.name){
                        val cls = NodeSchema().findOrBuildNode(it.path, listener!!.jianContext().getTitle())
                        if(cls != null){
                            item.sourceNode=it
                            item.dataType = ParTypeNode(it.name)
                        }
                    }
                }
            }
        }else if(node is GFunNode){
            var org:NFunNode?=null
            // A declaration with the same name and the same argument count is taken, and later
            // matches overwrite earlier ones. Otherwise org keeps the first same-named
            // declaration, or the last one when the call has no arguments. Example: f() against
            // only f(a,b) falls back to f(a,b), so showItemAt opens its parameter form.
            clsData.getFuns().forEach {
                if(it.name==node.name){
                    if(it.pars.size == node.pars.size){
                        item.sourceNode=it
                        item.dataType = it.type
                    }else{
                        if(node.pars.size ==0 || org == null){
                            org = it
                        }
                    }
                }
            }
            if(item.sourceNode==null){
                item.sourceNode = org
            }
        }
        return item
    }

}
