/*
 * Describes a class: its name, constructor parameters, variables, functions, events and imports,
 * with an optional parent in classObject. Members come from a parsed statement block: each
 * NFunNode, NVarNode or IMPORT goes into funs, vars or imports, and any other node is ignored. The
 * get methods and the event property list this class's own members first, then recursively those
 * of classObject, so a chain of parents becomes one flat list. newJianData builds a child whose
 * classObject is this class.
 */
package cn.nr19.jian.token

import app.jian.parse.Parser2

open class LeiNode : Node {
    /**
     * 数据类型参数
     */
    var dataTypePars:List<String>? = null

    /**
     * 普通类
     * @param stat 解析树
     */
    constructor( stat: J2Node):super(){
        val data = LeiNode().also { it.classObject = this.classObject }
        // Sorts the statements the same way reData(stat) does.
        for ( node in stat.nodes ){
            when(node){
                is NFunNode -> funs.add(node)
                is NVarNode -> vars.add(node)
                is IMPORT -> imports.add(node)
            }
        }
    }

    constructor( ):super(){

    }

    /**
     * 类名
     */
    var name = ""

    /**
     * 父对象或反射对象
     */
    var classObject : LeiNode? = null

    /**
     * 参数名与参数类型的表
     */
    val dataTypeForm = hashMapOf<String,String>()

    /**
     * 类初始化为对象时的构造参数
     */
    var pars:ArrayList<ParNode> = arrayListOf()

    /**
     * 变量列表
     */
    var vars:ArrayList<NVarNode> = arrayListOf()

    var funs:ArrayList<NFunNode> = arrayListOf()

    var events:ArrayList<NEventNode> = arrayListOf()

    fun addEvent(event: NEventNode) {
        this.events.add(event)
    }

    /**
     * 导入列表
     */
    var imports:ArrayList<IMPORT> = arrayListOf()

    /**
     * 重置 data
     */
    fun reData():LeiNode{
        funs.clear()
        vars.clear()
        imports.clear()
        return this
    }

    fun reData( stat: J2Node):LeiNode{
        // Clears funs, vars and imports first, so a second call replaces them rather than adding
        // to them; pars, events and dataTypeForm are kept.
        reData()
        for ( node in stat.nodes ){
            when(node){
                is NFunNode -> funs.add(node)
                is NVarNode -> vars.add(node)
                is IMPORT -> imports.add(node)
            }
        }

        return this
    }

    /**
     * Parses the source with Parser2.Compiler.parse, passing true as the second argument, and
     * hands the resulting block to the statement constructor.
     */
    constructor( str: String):this(Parser2.Compiler.parse(str, true))

    fun setDataType(pos:Int, type: String){
        // Maps the type-parameter name at pos to type; for example, with dataTypePars [K,V],
        // setDataType(1, "int") stores V→int. It throws if dataTypePars is null or pos is out of
        // range.
        dataTypeForm[dataTypePars!![pos]] = type
    }

    override fun nodeType(): ENode {
        return ENode.value
    }

    override fun toStr(level: Int, tabStr: String): String {
        // Returns empty text, so a class prints nothing through toStr.
        return ""
    }

    /**
     * 生成 new 语句的 代码
     */
    fun toNewStr():String{
        val str = StringBuilder()

        str.append(name).append("(")

        for ( p in pars ){
            // Each parameter is added as its own text with no separator; afterwards only a single
            // trailing comma, if there is one, is removed.
            str.append(p)
        }

        if ( str.endsWith(",") ) str.deleteCharAt(str.length - 1)

        str.append(")")

        return str.toString()
    }

    /**
     * 获取数据类型字符串
     */
    fun toDataTypeStr():String{
        val str = StringBuilder()
        str.append(name)

        // A null or empty dataTypePars gives just the name; otherwise, for example, name Map with
        // [K,V] gives Map<K,V>.
        if (dataTypePars!=null){
            if (dataTypePars!!.isNotEmpty()){
                str.append("<")
                for (p in dataTypePars!!){
                    str.append(p).append(",")
                }
                str.delete(str.length - 1, str.length)
                str.append(">")
            }
        }
        return str.toString()
    }

    /**
     * 迭代 events
     */
    val event:List<NEventNode>
        get(){
            val list = arrayListOf<NEventNode>()
            // This class's own events come before inherited ones.
            list.addAll(this.events)
            if (classObject!=null){
                classObject!!.event?.let {
                    list.addAll(it)
                }
            }
            return list
        }

    /**
     * 迭代 funs
     */
    open fun getFuns(): List<NFunNode> {
        val list = arrayListOf<NFunNode>()
        list.addAll(this.funs)
        if (classObject!=null){
            // The parent's getFuns is open and is called recursively, so an override further up
            // the chain decides what that parent adds.
            classObject!!.getFuns()?.let {
                list.addAll(it)
            }
        }
        return list
    }

    /**
     * 迭代 import
     */
    fun getImports(): List<IMPORT> {
        val list = arrayListOf<IMPORT>()
        list.addAll(this.imports)
        if (classObject!=null){
            classObject!!.getImports()?.let {
                list.addAll(it)
            }
        }
        return list
    }

    /**
     * 迭代 vars
     */
    open fun getVars(): List<NVarNode> {
        val list = arrayListOf<NVarNode>()

        // pars var
        for (p in pars){
            val v = NVarNode()
            v.name = p.name
            v.type = p.type
            list.add(v)
        }

        // class var
        list.addAll(this.vars)

        // obj var
        if (classObject!=null){
            classObject!!.getVars()?.let {
                list.addAll(it)
            }
        }
        return list
    }

    fun addVar(obj: NVarNode){
        vars.add(obj)
    }

    fun addImport(obj: IMPORT){
        imports.add(obj)
    }

    fun addPar( par:ParNode){
        pars.add(par)
    }

    fun addFun( f:NFunNode){
        funs.add(f)
    }

    fun addImports( objs: List<IMPORT>){
        imports.addAll(objs)
    }

    fun addEvent(name: String){
        // Adds an event that has only its name set.
        events.add(NEventNode().also { it.name = name })
    }

    fun newJianData(stat: J2Node):LeiNode{
        val obj = LeiNode()
        // The new object points to this class through classObject, so its get methods also return
        // this class's members.
        obj.classObject = this

        for ( node in stat.nodes ){
            when(node){
                is NFunNode -> obj.funs.add(node)
                is NVarNode -> obj.vars.add(node)
                is IMPORT -> obj.imports.add(node)
            }
        }
        return obj
    }
}
