/*
 * Names a type, optionally with generic arguments held as strings in fans, and can carry a
 * resolved LeiNode or Java Class. For example, name "List" with fans ["a","b"] prints List<a,b>.
 */
package cn.nr19.jian.token

class ParTypeNode : Node {
    var classData: LeiNode? = null
    var clazz: Class<*>? = null

    constructor(token: Token){
        setStartToken(token)
        name = token.text
    }
    constructor(name:String){
        this.name = name
    }

    var name = ""
    var fans = ArrayList<String>()

    override fun nodeType(): ENode = ENode.partype

    override fun toString(): String {
        val z = StringBuilder()
        z.append(name)
        if(fans.size > 0){
            z.append("<")
            for (fan in fans){
                z.append(fan).append(",")
            }
            // Removes the comma after the last argument. This is only reached when fans is
            // non-empty, so the "<" is never removed.
            z.deleteCharAt(z.length - 1)
            z.append(">")
        }
        return z.toString()
    }

}
