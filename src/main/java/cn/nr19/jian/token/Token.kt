/*
 * Lexer token made of a kind, accumulated text and a start position. pn and pkey append a
 * character only when the token already has kind PN or KEY, and return false otherwise, leaving
 * the text unchanged. put appends unconditionally.
 */
package cn.nr19.jian.token

class Token {
    var type : EToken = EToken.NONE
    var text: String = ""
    var pos = 0

    constructor(type: EToken,c:Char,position: Int){
        this.type = type
        text = c.toString()
        this.pos = position
    }
    constructor()
    constructor(type: EToken,str: String,position: Int){
        this.type = type
        text = str
        pos = position
    }
    fun pn(c: Char):Boolean{
        val z = this.type == EToken.PN
        if(z){
            this.text += c
        }
        return z
    }
    fun pkey(c: Char):Boolean{
        val z = this.type == EToken.KEY
        if(z){
            this.text += c
        }
        return z
    }
    fun put(c:Char){
        this.text += c
    }

    /**
     * Prints the type followed by the text in parentheses.
     */
    override fun toString(): String {
        return "$type($text)"
    }
}
