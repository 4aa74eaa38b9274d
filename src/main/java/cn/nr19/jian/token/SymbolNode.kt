/*
 * Plain symbol text node that reports ENode.value and prints its value unchanged.
 */
package cn.nr19.jian.token

class SymbolNode : Node {

    override fun nodeType(): ENode = ENode.value

    var value = ""

    constructor(t:String){
        this.value = t
    }

    constructor()

    override fun toString(): String {
        return this.value
    }
}
