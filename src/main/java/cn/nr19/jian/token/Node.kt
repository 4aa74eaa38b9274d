/*
 * Base of every syntax-tree node: it stores a source position and notes and supplies default
 * rendering, indentation, HTML colouring and export hooks. Subclasses must report their ENode
 * kind. toEx puts that kind into a new EON, lets toEex add fields, then returns the EON's string.
 */
package cn.nr19.jian.token

import cn.nr19.jian.`object`.EON

abstract class Node {
    abstract fun nodeType(): ENode

    var position = 0

    var notes = ""

    open fun toStr(level: Int, tabStr: String): String {
        return tabStr + this.toString()
    }

    open fun toStr(level:Int):String{
        return toStr(level, getLevelPos(level))
    }

    /**
     * Builds one space per level, so level 3 gives three spaces. toStr(level) passes this string
     * on as tabStr.
     */
    fun getLevelPos(level:Int):String{
        var string = ""
        repeat(level) {
            string += " "
        }
        return string
    }

    fun setStartToken(token: Token){
        this.position = token.pos
    }

    open fun gErrotTips():String?{
        return ""
    }
    /**
     * For example, color("red","x") gives <font color='red'>x</font>.
     */
    fun color(color:String,str:String):String{
        return StringBuilder("<font color='").append(color).append("'>")
            .append(str).append("</font>").toString()
    }
    open fun pEex(obj: EONNode){}
    open fun toEex(obj:EON){}

    /**
     * Only forwards to the overridable pEex, which does nothing by default.
     */
    fun pEx(obj: EONNode){
        pEex(obj)
    }
    fun toEx():String{
        val eon = EON()
        eon.put(
            "类型",nodeType()
        )
        toEex(eon)
        return eon.toString()
    }

    open fun toHtmlStr():String{
        return this.toString()
    }

}
