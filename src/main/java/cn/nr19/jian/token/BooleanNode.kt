/*
 * Wraps a boolean value. Text counts as true only for 真 or a case-insensitive true, and the value
 * prints as 真 or 假.
 */
package cn.nr19.jian.token

class BooleanNode:Node {

    var value = false

    constructor(v:String) {
        value = v == "真" || v.equals("true",true)
    }

    constructor(v:Boolean) {
        value = v
    }

    override fun nodeType(): ENode {
        return ENode.boolean_
    }

    override fun toString(): String {
        return if(value) {
            "真"
        }else{
            "假"
        }
    }


}
