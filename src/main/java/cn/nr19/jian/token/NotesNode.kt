/*
 * Comment node whose text prints inside block-comment delimiters.
 */
package cn.nr19.jian.token

class NotesNode(v:String) : Node(){
    var value = v

    override fun nodeType(): ENode = ENode.notes

    override fun toString(): String {
        return "/* " + value + " */"
    }
}
