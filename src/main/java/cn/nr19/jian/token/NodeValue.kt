/*
 * Base for value nodes: every subclass reports ENode.value unless it overrides nodeType.
 */
package cn.nr19.jian.token

/**
 * 值节点
 */
abstract class NodeValue : Node() {
    override fun nodeType(): ENode = ENode.value
}
