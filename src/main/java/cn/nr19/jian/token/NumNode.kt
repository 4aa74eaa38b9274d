/*
 * Numeric literal node that prints the Number through its own toString.
 */
package cn.nr19.jian.token

class NumNode(v:Number) : Node() {

    override fun nodeType(): ENode = ENode.num

    var value = v
    override fun toString(): String {
        return value.toString()
    }
}
