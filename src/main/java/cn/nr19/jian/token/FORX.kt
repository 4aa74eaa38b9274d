/*
 * Pairs an optional left node with an array node and prints them separated by slashes.
 */
package cn.nr19.jian.token

class FORX:NodeValue() {

    var left:Node? = null
    var right:ARRNode = ARRNode()

    override fun toString(): String {
        return "/$left/$right"
    }
}
