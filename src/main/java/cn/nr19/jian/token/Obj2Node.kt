/*
 * Member-access node printed as left.right, with its position taken from the left operand.
 */
package cn.nr19.jian.token

class Obj2Node(val left:Node,val right:Node) : Node() {

    init {
        this.position = left.position
    }

    override fun toString(): String {
        return "$left.$right"
    }

    override fun nodeType(): ENode = ENode.obj2
}
