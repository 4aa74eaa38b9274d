/*
 * Groups sibling nodes in one list and reports the value node type. When printed, each node's text
 * is followed by one space, so an empty group prints as empty text.
 */
package cn.nr19.jian.token

/**
 * 表达式节点组，将多个表达式节点集合起来，内部的表达式节点都是平级的
 */
class ENodes:Node {

    var datas = ArrayList<Node>()

    constructor()

    constructor(ns:List<Node>) {
        datas.addAll(ns)
    }

    constructor(n:Node):super() {
        datas.add(n)
    }

    fun add(n:Node) {
        datas.add(n)
    }

    override fun nodeType(): ENode {
        return ENode.value
    }

    override fun toString(): String {
        val builder = StringBuilder()
        datas.forEach {
            builder.append(it.toString())
            builder.append(" ")
        }
        return builder.toString()
    }

}
