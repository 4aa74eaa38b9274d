/*
 * Variable declaration node: a name, an optional type and an optional initial value node, printed
 * with ":type" and " = value" only when they are set.
 */
package cn.nr19.jian.token

class NVarNode(token: Token? = null) : Node(){
    var name = ""
    var type:ParTypeNode? = null
    var value: Node? = null

    /**
     * The token is optional, and the position stays 0 when none is given.
     */
    init {
        if(token != null)
        setStartToken(token)
    }

    override fun nodeType(): ENode = ENode.nvar

    override fun toString(): String {
        val z = StringBuilder()
        z.append("变量 ").append(name)

        if(type!=null){
            z.append(":").append(type)
        }

        if(value!=null){
            z.append(" = ").append(value)
        }
        return z.toString()
    }

}
