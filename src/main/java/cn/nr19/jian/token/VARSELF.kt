/*
 * Increment/decrement node wrapped around a target expression, where mode selects the printed
 * form.
 */
package cn.nr19.jian.token

class VARSELF : Node {

    override fun nodeType(): ENode = ENode.varself

    override fun toString(): String {
        if(target == null){
            return ""
        }
        // Modes 0 and 1 are postfix ++/--, modes 2 and 3 are prefix, and any other value prints
        // the target alone. For example, target i with mode 2 gives ++i. A null target prints an
        // empty string.
        when(this.mode){
            0 -> return "$target++"
            1 -> return "$target--"
            2 -> return "++$target"
            3 -> return "--$target"
            else -> return "$target"
        }
    }

    var target: Node? = null
    var mode = 0

    constructor(n:Node,m:Int){
        this.target = n
        mode = m
        this.position = n.position
    }
    constructor()
}
