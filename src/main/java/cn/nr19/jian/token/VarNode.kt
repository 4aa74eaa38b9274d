/*
 * Variable reference node holding a name, an optional type and a position, printed as just the
 * name.
 */
package cn.nr19.jian.token

class VarNode : Node {

    /**
     * The position defaults to 0 when no start is given, whereas the token constructor takes it
     * from token.pos.
     */
    constructor(name:String,startPosition:Int = 0){
        this.name = name
        this.position = startPosition
    }
    constructor(token: Token){
        this.name = token.text
        setStartToken(token)
    }

    var name = ""
    var type: ParTypeNode? = null

    override fun nodeType(): ENode = ENode.gvar

    override fun toString(): String {
        return name
    }
}
