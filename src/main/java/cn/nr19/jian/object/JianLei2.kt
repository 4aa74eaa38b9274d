/*
 * Provides a short-lived scope for a function call or event that holds only its own parameters and
 * hands everything else to the parent scope. Reads look here first and then in the parent. A write
 * lands here only if the name was created here, and otherwise goes to the parent. Functions,
 * events, config, imports and paths all come from or go to the parent, and adding a function
 * throws. vars() merges the parent's variables with the local ones, and a local value wins on a
 * clash.
 */
package cn.nr19.jian.`object`

import app.renroto.ScriptLogger
import cn.nr19.jian.exception.ParserException
import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.NFunNode
import cn.nr19.jian.token.NULL

/**
 * 只用于记录参数
 * 通常用于函数传参
 */
class JianLei2: JianLeiApi {

    /**
     * Set by every constructor. It is the target of all delegated lookups and writes.
     */
    var parent: JianLeiApi

    val vars  =  HashMap<String,Any>()

    constructor(p:JianLeiApi,vs: EON){
        this.parent = p
        for(i in vs.entries){
            // Each entry becomes a local variable. A null entry value throws here because of the
            // non-null assertion.
            createVar(i.key,i.value!!)
        }
    }

    /**
     * 创建此对象，将方法参数放入新的父对
     */
    constructor(p: JianLeiApi,stat: J2Node,vararg vs:Any){
        this.parent = p
        // Declared parameter names are matched to values by position. Missing trailing values
        // become NULL() and extra values are dropped. For example, with names [a, b] and values
        // (5), a=5 and b=NULL().
        if(stat.vars.size > 0){
            for(i in 0 until stat.vars.size){
                if(vs.size > i)
                    createVar(stat.vars[i],vs[i])
                else
                    createVar(stat.vars[i], NULL())
            }
        }else{
            // Without declared names the values get implicit names. For example, values (x, y, z)
            // become it, 1it and 2it.
            for(i in vs.indices){
                createVar("${if(i==0) "" else i}it",vs[i])
            }
        }
    }

    constructor(p: JianLeiApi,x:Float,y:Float){
        this.parent = p
        //隐式参数传xy
        p.setConf("x",x)
        p.setConf("y",y)
    }

    constructor(p:JianLeiApi){
        this.parent = p
    }

    /**
     * 成员变量需要此固定方法防止被子覆盖
     */
    override fun vars(): Map<String,Any>{
        val map = HashMap<String,Any>()
        // The parent's map is added first so that local parameters replace outer variables with
        // the same name.
        map.putAll(parent.vars())
        map.putAll(vars)
        return map
    }

    override fun curLeiVars(): HashMap<String, Any> {
        return vars
    }

    override fun getParserListener(): ScriptLogger? {
        return parent.getParserListener()
    }

    override fun getVar(key: String): Any? {
        return vars[key] ?:parent.getVar(key)
    }

    /**
     * 本对象已定义该变量则储存在本对象，否则交给父对象
     */
    override fun setVar(name: String, value: Any) {
        // A parameter that shadows an outer variable takes the assignment itself and leaves the
        // outer one unchanged.
        if(vars.containsKey(name)) {
            this.vars[name] = value
        }else{
            parent.setVar(name,value)
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onKill() {
        super.onKill()
    }

    override fun addImport(name: String, path: String) {
        parent.addImport(name,path)
    }

    override fun createVar(name: String, value: Any) {
        vars[name] = value
    }

    override fun addFun(f: NFunNode) {
        // An argument scope cannot define functions, so any attempt throws ParserException.
        throw ParserException("子类操作不可创建功能")
    }

    override fun addListener(name: String, j2: J2Node) {
        parent.addListener(name,j2)
    }

    override fun events(): Map<String, J2Node> {
        return parent.events()
    }

    override fun funs(): List<NFunNode> {
        return parent.funs()
    }

    override fun getFun(name: String, pars: List<Any>): NFunNode? {
        return parent.getFun(name,pars)
    }

    override fun getConf(key: String): Any? {
        return parent.getConf(key)
    }

    override fun setConf(key: String, value: Any) {
        parent.setConf(key,value)
    }

    override fun getEvent(name: String, parsSize: Int): J2Node? {
        return parent.getEvent(name,parsSize)
    }

    override fun getFileAbsPath(path: String): String {
        return parent.getFileAbsPath(path)
    }

    override fun getBaseUrl(url:String): String {
        return parent.getBaseUrl(url)
    }

}
