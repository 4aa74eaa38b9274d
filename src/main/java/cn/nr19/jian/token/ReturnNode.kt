/*
 * Return statement with an optional value node.
 */
package cn.nr19.jian.token

class ReturnNode : Node {

    var node: Node? = null

    constructor(n : Node){
        this.node = n
    }
    constructor()

    /**
     * The block form ends with a newline and ignores level and tabStr, while toString ends with ";
     * " for inline use. With no node, both print only the keyword and a space.
     */
    override fun toStr(level:Int, tabStr: String):String{
        return StringBuilder("返回 ").let { if(node !=null) it.append(node) else it
                }.append("\n").toString()
    }

    override fun toString(): String {
        val b = StringBuilder().append("返回 ").let {
            if(node!=null) it.append(node) else it
        }
        return b.append("; ").toString()
    }

    override fun nodeType(): ENode = ENode.RETURN
}
