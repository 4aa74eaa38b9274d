/*
 * Node holding a raw text value that prints unchanged. Its toStr(level) simply defers to Node's
 * indentation.
 */
package cn.nr19.jian.token

class PN(val value:String) : Node() {
    override fun nodeType(): ENode = ENode.pn

    override fun toStr(level: Int): String {
        return super.toStr(level)
    }

    override fun toString(): String {
        return value
    }
}
