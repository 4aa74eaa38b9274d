/*
 * Describes a layout tree node with a key, a parameter map pars and child layouts. toString prints
 * one '>' per level, then the key, then each parameter as .name(value). String values are quoted
 * and escaped through ScriptUtils.escape. Each child follows on a new line, printed recursively
 * the same way.
 */
package cn.nr19.jian.token

import cn.nr19.jian.`object`.EON
import app.renroto.ScriptUtils

/**
 * 布局前端节点
 */
class LAYOUT : Node(){

    // 深度
    var level:Int = 0

    // 父布局
    var parent :LAYOUT? = null

    // 键名,如 box,gr
    var key:String = ""

    // 参数
    // pars = {borderWidth:1,color:#eee}
    var pars = EON()

    // 子布局
    var child:ArrayList<LAYOUT> = arrayListOf()

    override fun nodeType(): ENode {
        return ENode.layout
    }

    override fun toString(): String {
        val builder = StringBuilder()
        // add level
        for (i in 0 until level){
            builder.append(">")
        }
        // add key
        builder.append(key)
        // add pars
        for ( en in pars.entries ){
            builder.append(".").append(en.key).append("(")
            if ( en.value is String ){
                builder.append("\""+ ScriptUtils.escape(en.value as String) +"\"")
            }else {
                builder.append(en.value)
            }
            // end pars
            builder.append(")")
        }

        // add child
        for ( c in child ){
            // Each child prints its own level field; this method does not derive that level from
            // the parent.
            builder.append("\n").append(c.toString())
        }

        return builder.toString()
    }
}
