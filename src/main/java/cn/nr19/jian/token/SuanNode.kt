/*
 * Binary operation node: a left operand, the operator text and a right operand, with the
 * operator's token type stored separately in ysfTokenType. Both constructors that take operands
 * copy the position from the left operand.
 */
package cn.nr19.jian.token

class SuanNode : Node {
    var left: Node? = null

    override fun nodeType(): ENode = ENode.suan

    var ysfTokenType = EToken.ysf2
    var ysf : String = ""
    var right: Node? = null

    constructor(l:Node,r:Node,ysf:Token){//加减乘除 ...
        this.left = l
        this.right = r
        this.ysfTokenType = ysf.type
        this.ysf = ysf.text
        this.position = l.position
    }
    constructor(l:Node,r:Node,ysfType:EToken,ysf:String){
        this.left = l
        this.right = r
        this.ysfTokenType = ysfType
        this.ysf = ysf
        this.position = l.position
    }
    constructor()


    /**
     * Joins the parts without spaces, so a, "+" and b print as a+b. A null operand prints as the
     * text null.
     */
    override fun toString(): String {
        return StringBuilder().append(left.toString()).append(ysf).append(right.toString()).toString()
    }
}
