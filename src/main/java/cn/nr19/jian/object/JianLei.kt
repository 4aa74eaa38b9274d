/*
 * Holds one script scope's own state in plain maps and a list: variables, functions, event bodies
 * keyed by name, config values and import paths. A variable must be created with createVar before
 * setVar may change it. setVar throws ParserException for an unknown name. getFun picks a stored
 * function by name and parameter count, while getEvent looks an event up by name only.
 */
package cn.nr19.jian.`object`

import cn.nr19.jian.exception.ParserException
import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.NFunNode

open class JianLei: JianLeiApi {

    /**
     * curLeiVars and vars() both return this same map, so changes made through curLeiVars change
     * this scope's variables directly.
     */
    val vars = HashMap<String, Any>()
    val funs = ArrayList<NFunNode>()
    /**
     * Each event name keeps one body, so a later addListener with the same name replaces the
     * earlier one.
     */
    val listener = HashMap<String, J2Node>()
    //插件或app配置
    var datas = HashMap<String,Any>()

    //导入的全局变量
    val importFunctionObjects = HashMap<String,String>()

    /**
     * 添加新的import信息，便于再次使用
     */
    override fun addImport(name: String, path: String) {
        importFunctionObjects[name] = path
    }

    override fun createVar(name: String, value: Any) {
        vars[name] = value
    }

    override fun addFun(f: NFunNode) {
        funs.add(f)
    }

    /**
     * 将方法体暂时储存在监听里，当事件触发时运行
     */
    override fun addListener(name: String, j2: J2Node) {
        listener[name] = j2
    }

    /**
     * 成员变量需要此固定方法防止被子覆盖
     */
    override fun vars():Map<String,Any>{
        return vars
    }

    /**
     * 员变量需要此固定方法防止被子覆盖
     */
    override fun curLeiVars(): HashMap<String, Any> {
        return vars
    }

    override fun events(): Map<String, J2Node> {
        return listener
    }

    override fun funs(): List<NFunNode> {
        return funs
    }

    @Throws(ParserException::class)
    override fun setVar(name: String,value: Any) {
        // Assignment is allowed only to a name already created, so a misspelled name fails instead
        // of quietly adding a new variable.
        if(!vars.contains(name))
            throw ParserException("未定义变量 $name")
        this.vars[name] = value
    }

    override fun getVar(key: String): Any? {
        return vars[key]
    }

    override fun getFun(name: String, pars: List<Any>): NFunNode? {
        funs.forEach {
            // The first stored function with a matching count and name wins. For example, a call
            // foo(1, 2) skips a stored one-parameter foo and returns the first two-parameter foo.
            if(it.pars.size == pars.size) {
                if (it.name == name) {
                    return it
                }
            }
        }
        return null
    }

    override fun getConf(key: String): Any? {
        return datas[key]
    }

    override fun setConf(key: String, value: Any) {
        this.datas[key] = value
    }

    override fun getEvent(name: String, parsSize: Int): J2Node? {
        return listener[name]
    }

    /**
     * Produces a debug summary with the counts of variables, functions and events. Each section
     * lists its names, with a comma after every name.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("变量_"+vars.size+":")
        for(i in vars.keys){
            sb.append(i)
            sb.append(",")
        }
        sb.append("\n功能_")
        sb.append(funs.size)
        sb.append(":")
        for(i in funs){
            sb.append(i.name)
            sb.append(",")
        }
        sb.append("\n事件_")
        sb.append(listener.size)
        sb.append(":")
        for(i in listener){
            sb.append(i.key)
            sb.append(",")
        }

        sb.append("\n\n")
        return sb.toString()
    }

}

typealias JianClass = JianLei
