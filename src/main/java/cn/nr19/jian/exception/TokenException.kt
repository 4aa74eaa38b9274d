/*
 * Checked exception carrying a source position, with factory helpers that append fixed suffixes to
 * the message before building it.
 */
package cn.nr19.jian.exception

import cn.nr19.jian.token.EToken
import cn.nr19.jian.token.Token

open class TokenException(message:String?,pos:Int):Exception(message){

    companion object{
        fun withClosingBrace(i:Int,s:String):TokenException{
            // Example: withClosingBrace(7, "x") gives the message "x; }" at position 7.
            return TokenException(s.plus("; }"),i)
        }

        fun atToken(s: String, token: Token):TokenException{
            return TokenException(s.plus(" "),token.pos)
        }

        /** 语法错误 */
        fun syntaxError(token: Token):TokenException{
            return TokenException("语法错误  " + token.type + "[" + token.text + "] ",token.pos)
        }

        /** 无效字符 */
        fun invalidCharacter(c:Char,i:Int):TokenException{
            // Example: invalidCharacter('@', 3) puts the character and its code 64 in the message,
            // at position 3.
            return TokenException("无效字符 $c  ${c.code} ; ",i)
        }

        fun withSemicolon(i:Int,s:String):TokenException{
            return TokenException(s.plus(";"),i)
        }
    }

    /** 异常位置 */
    var position:Int = pos

}
