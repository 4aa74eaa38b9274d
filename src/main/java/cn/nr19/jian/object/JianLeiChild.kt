/*
 * Extends JianLei into a nested scope that keeps its own members and falls back to a parent for
 * anything it does not find locally. Variable, function, event and config lookups try this object
 * first. events(), funs() and vars() return fresh merged copies of the parent and local entries.
 * Base URL and file path resolution come entirely from the parent.
 */
package cn.nr19.jian.`object`

import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.NFunNode

open class JianLeiChild( val parent: JianLeiApi): JianLei() {

    override fun events(): Map<String, J2Node> {
        val map = HashMap<String, J2Node>()
        map.putAll(parent.events())
        // Local events are added after the parent's, so a local event replaces a parent event of
        // the same name.
        map.putAll(listener)
        return map
    }

    override fun funs(): List<NFunNode> {
        val funs1 = ArrayList<NFunNode>()
        funs1.addAll(parent.funs())
        // The parent's functions come first. Same-named functions from both levels are both kept
        // in the list.
        funs1.addAll(funs)
        return funs1
    }

    override fun getBaseUrl(url:String):String {
        return parent.getBaseUrl(url)
    }

    override fun getConf(key: String): Any? {
        // Only a missing local value falls back to the parent. setConf is inherited, so it always
        // writes locally.
        return super.getConf(key)?: parent.getConf(key)
    }

    override fun getEvent(name: String, parsSize: Int): J2Node? {
        return super.getEvent(name, parsSize) ?: parent.getEvent(name, parsSize)
    }

    override fun getFileAbsPath(path: String): String {
       return parent.getFileAbsPath(path)
    }

    override fun getFun(name: String, pars: List<Any>): NFunNode? {
        return super.getFun(name, pars) ?: parent?.getFun(name, pars)
    }

    override fun getVar(key: String): Any? {
        return super.getVar(key) ?: parent?.getVar(key)
    }

    override fun setVar(name: String, value: Any) {
        try{
            // The inherited setVar throws for a name not created here, and the catch passes the
            // assignment to the parent.
            super.setVar(name, value)
        }catch (e:Exception){
            parent.setVar(name, value)
        }
    }

    override fun vars(): Map<String,Any>{
        val map = HashMap<String,Any>()
        map.putAll(parent.vars())
        map.putAll(vars)
        return map
    }

}
