/*
 * Holds a key name as a value-kind node and adds no other behaviour.
 */
package cn.obsavan.extend.studio.coder.editor.token

import cn.nr19.jian.token.ENode
import cn.nr19.jian.token.Node

class EKEY(val name: String): Node() {
    override fun nodeType(): ENode {
        return ENode.value
    }
}
