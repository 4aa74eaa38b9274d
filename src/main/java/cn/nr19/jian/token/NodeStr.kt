/*
 * Wraps a string value that prints exactly as stored, without quotes.
 */
package cn.nr19.jian.token

class NodeStr(val value : String) : NodeValue(){

    override fun toString(): String {
        return value
    }
}
