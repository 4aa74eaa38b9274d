/*
 * Describes a method definition through its name, optional type and parameter nodes, positioned at
 * its start token. It prints as the name, then a colon and the type when one is set, then the
 * parameters in parentheses.
 */
package cn.nr19.jian.token

/**
 * E2脚本方法 或者 Par 方法，即方法定义
 */
class GFunNode:Node {

    var name: String = ""
    var type: ParTypeNode? = null
    var pars:ArrayList<Node> = ArrayList()


    constructor()

    constructor(name:String,token:Token) {
        this.name = name
        setStartToken(token)
    }


    override fun nodeType(): ENode {
        return ENode.gfun
    }

    override fun toString(): String {
        val builder = StringBuilder()
        builder.append(name)
        if(type != null) {
            builder.append(":")
            builder.append(type.toString())
        }
        builder.append("(")
        pars.forEach {
            builder.append(it)
            builder.append(",")
        }
        // Removes the comma left after the last parameter. With no parameters, a name f prints as
        // f().
        if(builder.endsWith(",")) {
            builder.deleteCharAt(builder.length - 1)
        }
        return builder.append(")").toString()
    }

}
