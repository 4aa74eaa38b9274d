/*
 * Holds a condition made of a left node, an operator string ysf and an optional right node;
 * toString puts the operator before the left operand when there is no right node, and between the
 * two operands otherwise.
 */
package cn.nr19.jian.token

/**
 * IF 节点
 */
class IFX : Node {

    var left: Node? = null
    // 运算符
    var ysf:String = "!"
    var right:Node? = null

    constructor(v: Node, ysf: String = "!", r: Node? = null):super(){
        this.left = v
        this.ysf = ysf
        this.right = r
        // The node's source position is copied from its left operand.
        if (left!=null){
            position = left!!.position
        }
    }

    constructor():super(){
        if (left!=null){
            position = left!!.position
        }
    }

    override fun nodeType(): ENode {
        return ENode.ifx
    }

    override fun toString(): String {
        val b = StringBuilder()
        if (right == null){
            b.append(ysf).append(left.toString())
        }else{
            b.append(left.toString()).append(ysf).append(right)
        }
        return b.toString()
    }
}
