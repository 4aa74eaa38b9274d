package cn.nr19.jian.exception

import cn.nr19.jian.token.Node

open class ParserException(message:String?,pos:Int = 0):RuntimeException(message){ // unchecked, so the Java callers may catch it around Kotlin calls

    companion object{
        /**
         * Builds a plain ParserException positioned at the node's position.
         */
        fun create(s:String, node: Node):ParserException{
            return ParserException(s,node.position)
        }
    }

    /** 异常位置 */
    var position:Int = pos

}
