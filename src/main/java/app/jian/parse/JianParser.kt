/*
 * Turns tokens into a tree of value nodes: parseObject reads key and value pairs, and parseValue
 * maps one token, plus any tokens it needs after it, to a Node. The two recurse into each other,
 * with parseValue handing start tokens to parseObject and parseObject handing each value to
 * parseValue. Both move the shared index inherited from TokenParser through nextToken, peekToken
 * and expectToken, and malformed input ends in a TokenException.
 */
package app.jian.parse

import app.renroto.ScriptUtils

import cn.nr19.jian.exception.TokenException
import cn.nr19.jian.token.ARRNode
import cn.nr19.jian.token.BooleanNode
import cn.nr19.jian.token.E2Node
import cn.nr19.jian.token.E3Node
import cn.nr19.jian.token.EONJNode
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.EToken
import cn.nr19.jian.token.FORX
import cn.nr19.jian.token.JsNode
import cn.nr19.jian.token.LayoutNode
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.NumNode
import cn.nr19.jian.token.StrNode
import cn.nr19.jian.token.Token
import cn.nr19.jian.token.VarNode

class JianParser:TokenParser() {

    @Throws(TokenException::class)
    fun parseObject(token: Token):EONNode {
        val node = EONNode()
        var tt = token
        var head = false
        if(tt.type == EToken.start){
            tt = nextToken()
            head = true
        }
        while (tt.type == EToken.KEY || tt.type == EToken.Str || tt.type == EToken.INT){
            var k = tt.text
            var b = true
            // Every token up to EToken.maohao is peeked, consumed with index++ and appended to the
            // key, so KEY foo then INT 2 then maohao gives the key foo2; a Str token in between,
            // or running out of tokens, throws.
            while (b){
                val vt = peekToken(true)?:throw TokenException("无法解析",index)
                if (vt.type == EToken.maohao){
                    index++
                    b = false
                }else if(vt.type == EToken.Str){
                    throw TokenException.atToken("应输入冒号而不是 ${vt.type}(${vt.text})",vt)
                }else{
                    index++
                    k = k + vt.text
                }
            }
            val vt = nextToken()
            // With in_ false, a bare KEY value must itself be followed by maohao and becomes an
            // EONJNode pair; one douhao after the value is skipped.
            val value = parseValue(vt,false/*in*/)
            node.put(k,value)
            tt = nextToken()
            if(tt.type == EToken.douhao)
                tt = nextToken()
        }
        if(head && tt.type != EToken.end){
            throw TokenException("无法解析",index)
        }
        return node
    }

    @Throws(TokenException::class)
    fun parseValue(token: Token,in_:Boolean):Node {

        return when(token.type){
            EToken.TRUE -> BooleanNode(true).apply { position = index }
            EToken.FALSE -> BooleanNode(false).apply { position = index }
            EToken.INT -> NumNode(Integer.parseInt(token.text)).apply { position = index }
            EToken.DOUBLE -> NumNode(java.lang.Double.parseDouble(token.text)).apply { position = index }
            EToken.Str -> StrNode(token.text).apply { position = index }
            EToken.j2 -> E3Node(token)
            EToken.e2 -> E2Node(token)
            EToken.js -> JsNode(token)
            // A sign token joins the numeric token after it: jian then INT 5 gives NumNode(-5),
            // and jia then DOUBLE 2.5 gives NumNode(2.5); anything else throws.
            EToken.jian,EToken.jia -> {
                val t2 = nextToken()
                if(t2.type == EToken.INT){
                    val n = Integer.parseInt(t2.text)
                    if(token.type == EToken.jian){
                        NumNode(-n)
                    }else{
                        NumNode(n)
                    }
                }else if(t2.type == EToken.DOUBLE){
                    val n = java.lang.Double.parseDouble(t2.text)
                    if(token.type == EToken.jian){
                        NumNode(-n)
                    }else{
                        NumNode(n)
                    }
                }else{
                    throw TokenException.atToken("无效配合 " + token.text + t2.text, t2)
                }
            }
            EToken.zzkh -> {
                val arr = ARRNode()
                arr.position = index
                var t2 = nextToken()
                while (t2.type != EToken.yzkh){
                    val value = parseValue(t2, false)
                    arr.put(value)
                    t2 = nextToken()
                    if(t2.type == EToken.douhao)
                        t2 = nextToken()
                }
                return arr
            }
            EToken.ysf -> {
                // Only ysf text / starts a FORX: the next token gives the left side, another ysf
                // must follow, and an ARRNode on the right is flattened into xnode.right instead
                // of nested.
                if(token.text == "/"){
                    val t2 = nextToken()
                    val xnode = FORX()
                    val left = when (t2.type) {
                        EToken.j2 -> E3Node(t2)
                        EToken.Str -> StrNode(t2.text)
                        EToken.js -> JsNode(t2)
                        EToken.e2 -> E2Node(t2)
                        else -> {
                            ScriptUtils.logValues("for2", t2)
                            throw TokenException("无法解析", index)
                        }
                    }
                    xnode.left = left
                    expectToken(EToken.ysf)
                    val right = parseValue(nextToken(), false)
                    if (right is ARRNode) {
                        xnode.right.datas.addAll(right.datas)
                    } else {
                        xnode.right.add(right)
                    }
                    return xnode
                }
                throw TokenException("无法解析",index)
            }
            EToken.start -> {
                parseObject(token)
            }
            EToken.KEY -> {
                // As a pair's value, a KEY is a VarNode; elsewhere it opens a pair whose value is
                // read with in_ true, so a: b gives an EONJNode for a holding a VarNode for b.
                if(in_){
                    VarNode(token)
                }else{
                    val anode = EONJNode(token)
                    expectToken(EToken.maohao)
                    val t2 = nextToken()
                    val value = parseValue(t2,true)
                    anode.value = value
                    return anode
                }
            }
            EToken.layout -> LayoutNode(token.text)
            else -> {
                ScriptUtils.tokenTableB
                ScriptUtils.logValues("未知类型 EON",token.type,token.text,index)
                throw TokenException.atToken("非法字符或字符位置有误 ${token.text}",token)
            }

        }
    }

}
