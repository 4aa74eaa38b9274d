/*
 * Describes one function parameter: a name plus an optional ParTypeNode, printed as name or
 * name:type. It can be built from a token, which also sets the position, from a plain name, or
 * empty.
 */
package cn.nr19.jian.token

// 函数参数
class ParNode : Node {
    constructor(token: Token,type:ParTypeNode? = null) : super(){
        this.name = token.text
        setStartToken(token)
        this.type = type
    }
    /**
     * The position is left at 0 here because no token is supplied.
     */
    constructor(name:String,type: ParTypeNode?) : super(){
        this.name = name
        this.type = type
    }
    constructor()

    var name = ""
    var type: ParTypeNode? = null

    override fun nodeType(): ENode = ENode.par

    override fun toString(): String {
        val z = StringBuilder()
        z.append(name)
        if(type != null){
            z.append(":").append(type)
        }
        return z.toString()
    }
}
