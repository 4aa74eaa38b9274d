/*
 * Represents assigning right to left with a symbol that defaults to =. It takes its position from
 * the left node and prints as left, symbol and right separated by spaces.
 */
package cn.nr19.jian.token

class FuzhiNode:Node {

    var left:Node? = null
    var right: Node? = null
    var symbol = "="

    constructor()

    constructor(left: Node,symbol: String,right: Node) {
        this.left = left
        this.right = right
        this.symbol = symbol
        this.position = left.position
    }

    override fun nodeType(): ENode {
        return ENode.fuzhi
    }

    override fun toString(): String {
        return "$left $symbol $right"
    }

}
