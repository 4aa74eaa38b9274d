/*
 * Builds a tree of nodes from a token list by recursive descent. Compiler.parse runs Lexer on the
 * source, loads the tokens into a Parser2 and calls parseNextNode until it returns null,
 * collecting top-level nodes in a J2Node. parseStatement dispatches on keyword tokens such as FUN,
 * VAR, EVENT, FOR, IF, WHEN and IMPORT, and passes everything else to parsePrimary. From there,
 * parseExpr, parseInfix, parseTerm, parseOperatorChain, parseOperand, parseValue and parsePostfix
 * build expressions. All methods share the inherited tokens list and index cursor, and several
 * save index and restore it to back out of a speculative parse. Statements that start with dengyu,
 * ysf2, jia or jian pop the last node already added to the current J2Node as their left operand,
 * so each statement must be appended before the next one is parsed.
 */
package app.jian.parse

import app.renroto.JianEval
import app.renroto.ScriptUtils
import cn.nr19.jian.exception.ParserException
import cn.nr19.jian.exception.TokenException
import cn.nr19.jian.`object`.function.JianSystemFunctionObject
import cn.nr19.jian.token.ARRNode
import cn.nr19.jian.token.BooleanNode
import cn.nr19.jian.token.BreakNode
import cn.nr19.jian.token.ContinueNode
import cn.nr19.jian.token.E3Node
import cn.nr19.jian.token.ENode
import cn.nr19.jian.token.EONJNode
import cn.nr19.jian.token.EONNode
import cn.nr19.jian.token.EToken
import cn.nr19.jian.token.ExNode
import cn.nr19.jian.token.ForNode
import cn.nr19.jian.token.FuzhiNode
import cn.nr19.jian.token.GFunNode
import cn.nr19.jian.token.IFNode
import cn.nr19.jian.token.IFX
import cn.nr19.jian.token.IFXIS
import cn.nr19.jian.token.IFXOR
import cn.nr19.jian.token.IMPORT
import cn.nr19.jian.token.InNode
import cn.nr19.jian.token.J2Node
import cn.nr19.jian.token.JsNode
import cn.nr19.jian.token.LAYOUT
import cn.nr19.jian.token.LayoutNode
import cn.nr19.jian.token.NEventNode
import cn.nr19.jian.token.NFunNode
import cn.nr19.jian.token.NVarNode
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.NotesNode
import cn.nr19.jian.token.NumNode
import cn.nr19.jian.token.Obj1Node
import cn.nr19.jian.token.Obj2Node
import cn.nr19.jian.token.PN
import cn.nr19.jian.token.ParNode
import cn.nr19.jian.token.ParTypeNode
import cn.nr19.jian.token.ReturnNode
import cn.nr19.jian.token.StrNode
import cn.nr19.jian.token.SuanNode
import cn.nr19.jian.token.Token
import cn.nr19.jian.token.VARSELF
import cn.nr19.jian.token.VarNode
import cn.nr19.jian.token.WhenNode

/**
 * Relies on tokens, index, nextToken, peekToken, expect, expectToken, createError and rootNode
 * from TokenParser; one instance works on one token list at a time.
 */
class Parser2: TokenParser() {

    /**
     * Returns null only once index has passed the last token, which is how Compiler.parse knows to
     * stop; otherwise it consumes one token and lets parseStatement read as many more as the
     * statement needs.
     */
    fun parseNextNode(rootNode:J2Node): Node? {
        if(tokens.size > index){
            val token = tokens[index]
            index++
            return parseStatement(token,rootNode)
        }
        return null
    }

    /**
     * Reads a parameter list that starts with EToken.zkh and runs to EToken.ykh; "()" gives an
     * empty list.
     */
    fun parseParams(): ArrayList<ParNode> {
        expect(EToken.zkh,"此处应输入括号叭")
        val ret = ArrayList<ParNode>()
        var token = nextToken()
        // Each entry must be a KEY, optionally followed by maohao and a type; the douhao between
        // entries is skipped when present but not required, so two adjacent KEY tokens also give
        // two parameters.
        while (token.type != EToken.ykh){
            if(token.type == EToken.KEY){
                val par = ParNode(token)
                token = nextToken()
                if(token.type == EToken.maohao){
                    par.type = parseParamType()
                    token = nextToken()
                }
                ret.add(par)
            }else{
                throw TokenException.atToken("gpars|应输入参数或闭包 而你输入${token.text}",token)
            }
            if(token.type == EToken.douhao){
                token = nextToken()
            }
        }
        return ret
    }

    /**
     * The ParTypeNode is built from tokens[index] before expect consumes it, so its start token is
     * the type name itself; for List<A, B> the name is List and fans becomes [A, B].
     */
    fun parseParamType():ParTypeNode {
        val token = tokens.get(index)
        val ret = ParTypeNode(token).apply {
            name = expect(EToken.KEY,"参数类型错误").text
        }
        // optional generic part: <A, B>
        val next = peekToken()
        // index++ consumes the shaoyu that peekToken only looked at; without it nextToken would
        // return the shaoyu again.
        if(next != null && next.type == EToken.shaoyu){
            index++
            var t = nextToken()
            while (true){
                when(t.type){
                    EToken.KEY->{
                        ret.fans.add(t.text)
                        t = nextToken()
                        // A douhao after a generic name is optional, so <A B> also yields two
                        // entries; the loop ends at dayu and throws on any other token.
                        if(t.type == EToken.douhao){
                            t = nextToken()
                        }
                    }
                    EToken.dayu->{
                        break
                    }
                    else->{
                        throw TokenException.atToken("语法有误，与上下文不匹配",t)
                    }
                }
            }
        }
        return ret
    }

    /**
     * Nested blocks consume their own end tokens inside parseStatement, so the first end seen at
     * this level closes this block; unlike parseBraceBlock it reads no leading parameter names.
     */
    fun parseBlock(start: Token): J2Node {
        if(start.type != EToken.start)throw createError("gstat|应当输入 指令闭包开始符 {  ?")
        val node = J2Node()
        var t = nextToken()
        while (true){
            if(t.type != EToken.end){
                node.nodes.add(parseStatement(t,node)!!)
            }else{
                break
            }
            t = nextToken()
        }
        return node
    }

    /**
     * Fills a WhenNode branch by branch: t is the first token of the current body, node is that
     * body, inStart says the body was opened by EToken.start so an end closes it, and fromDefault
     * marks the ELSE body. Each case either adds to node or recurses for the next branch and
     * returns, so call depth grows by one per branch.
     */
    fun parseWhenBranches(
        ret: WhenNode,
        t: Token,
        node: J2Node,
        inStart: Boolean,
        fromDefault: Boolean,
    ) {
        var token = t
        while (true) {
            when (token.type) {
                // ELSE must be followed by maohao; its body goes into stats with no matching entry
                // in ifxs.
                EToken.ELSE -> {
                    expect(EToken.maohao, "找不到判断节点符分界符 -> ")
                    val nt = nextToken()
                    val nn = J2Node()
                    // Braces around a branch body are optional: when nt is a start token the body
                    // begins at the token after it.
                    val inStart = nt.type == EToken.start
                    ret.stats.add(nn)
                    parseWhenBranches(
                        ret,
                        if (inStart) nextToken() else nt,
                        nn,
                        inStart,
                        true,
                    )
                    return
                }

                // Without inStart this end closes the whole when. With inStart it only closes the
                // branch braces, and the tokens after it decide whether another branch follows.
                EToken.end -> {
                    if (inStart) {
                        if (fromDefault) {
                            // The end just seen closed the default body's braces, so the when's
                            // own end must come next.
                            expectToken(EToken.end)
                            return
                        }
                        // Running out of tokens after a braced branch ends the when without a
                        // closing end.
                        val next = peekToken()
                        if (next == null) {
                            return
                        }
                        // A second end in a row closes the when and is consumed here.
                        if (next.type === EToken.end) {
                            index++
                            return
                        }
                        // rootTest records the cursor so the speculative branch parse below can be
                        // undone.
                        val rootTest = index
                        // The ELSE is consumed and passed back into this method, where the ELSE
                        // case reads the default body.
                        if (next.type === EToken.ELSE) {
                            index++
                            parseWhenBranches(ret, next, node, false, false)
                            return
                        }
                        // try to read another "condition :" branch, otherwise roll back
                        try {
                            // Tries to read a condition followed by maohao as the next branch; a
                            // condition without maohao after it is not accepted as a branch.
                            val ifx = parseNextNode(node)
                            if (ifx != null) {
                                val nx = peekToken()
                                if (nx?.type === EToken.maohao) {
                                    ret.ifxs.add(ifx)
                                    index++
                                    val nt = nextToken()
                                    val nn = J2Node()
                                    ret.stats.add(nn)
                                    val fs = nt.type == EToken.start
                                    parseWhenBranches(
                                        ret,
                                        if (fs) nextToken() else nt,
                                        nn,
                                        fs,
                                        false,
                                    )
                                    return
                                }
                            }
                        } catch (_: Exception) {
                        }
                        ScriptUtils.logValues("nx type", next.type)
                        // Any exception from the attempt is swallowed, and the cursor goes back to
                        // just after the branch's end, leaving those tokens unread.
                        index = rootTest
                    }
                    return
                }

                // maohao turns the last statement of the current body into the next branch's
                // condition. For example, with tokens x 2 maohao y, node first gets x and 2; then
                // 2 is moved into ifxs and y starts a new body.
                EToken.maohao -> {
                    if (node.nodes.size == 0) {
                        throw ParserException("这个冒号是干啥的？", token.pos)
                    }
                    // Removing the node after copying it keeps it from appearing both as a
                    // condition and as a statement of the previous body.
                    ret.ifxs.add(node.nodes[node.nodes.size - 1])
                    node.nodes.removeAt(node.nodes.size - 1)
                    val nt = nextToken()
                    val nn = J2Node()
                    ret.stats.add(nn)
                    val fs = nt.type == EToken.start
                    parseWhenBranches(
                        ret,
                        if (fs) nextToken() else nt,
                        nn,
                        fs,
                        false,
                    )
                    return
                }

                else -> {
                    // Any other token is a statement of the current body; reaching no statement is
                    // reported as incomplete code.
                    val next = parseStatement(token, node)
                    if (next == null) {
                        throw createError("代码不完整")
                    }
                    node.nodes.add(next)
                    token = nextToken()
                }
            }
        }
    }

    /**
     * Fills the body node until EToken.end, then checks what follows the end. Each ElseIf adds one
     * condition to ifxs and one body to stats, and a final ELSE adds a body only, so stats is one
     * longer than ifxs exactly when an else branch exists.
     */
    fun parseIfBranches(ret: IFNode, t: Token, node: J2Node) {
        var token = t
        while (true) {
            when (token.type) {
                EToken.ELSE -> {
                    val nt = nextToken()
                    // The IF after ELSE is retyped to ElseIf on the token object itself and
                    // handled again, so "else if" and the ElseIf token share one path.
                    if (nt.type === EToken.IF) {
                        nt.type = EToken.ElseIf
                        parseIfBranches(ret, nt, node)
                        break
                    }
                    val nn = J2Node()
                    ret.stats.add(nn)
                    // Braces after ELSE are optional; without them nt becomes the first token of
                    // the else body.
                    parseIfBranches(
                        ret,
                        if (nt.type === EToken.start) nextToken() else nt,
                        nn
                    )
                    break
                }

                // The condition is parsed by parseExpr, and the body may again start with or
                // without a start token.
                EToken.ElseIf -> {
                    val ifx = parseExpr(nextToken(), node)
                    ret.ifxs.add(ifx)
                    val nxt = nextToken()
                    val nn = J2Node()
                    ret.stats.add(nn)
                    parseIfBranches(
                        ret,
                        if (nxt.type === EToken.start) nextToken() else nxt,
                        nn
                    )
                    break
                }

                // After an end, a following ELSE or ElseIf is consumed and parsed by a recursive
                // call. The continue then checks the same end token again, which peeks at whatever
                // comes after the chain that call consumed, and returns once neither follows.
                EToken.end -> {
                    val next = peekToken()
                    if (next != null) {
                        when (next.type) {
                            EToken.ELSE -> {
                                index++
                                parseIfBranches(ret, next, node)
                                continue
                            }

                            EToken.ElseIf -> {
                                index++
                                parseIfBranches(ret, next, node)
                                continue
                            }

                            else -> {}
                        }
                    }
                    return
                }

                else -> {
                    // Ordinary statements go into the current body; the loop only leaves through
                    // the end or branch cases.
                    val next = parseStatement(token, node)
                    if (next == null) {
                        throw createError("代码不完整")
                    }
                    node.nodes.add(next)
                    token = nextToken()
                }
            }
        }
    }

    /**
     * Parses a braced body that may open with parameter names.
     */
    fun parseBraceBlock(start: Token): J2Node {
        if(start.type != EToken.start){
            throw createError("gstat2|应当输入 { } 指令闭包符 ，而你输入 ${start.text}")
        }
        val ret = J2Node()
        // closure parameters "a, b :" are only kept when followed by a colon
        var ci = index
        // Reads KEY tokens with optional douhao between them. If the run ends at maohao, the names
        // stay in vars. Otherwise vars is cleared and index goes back to ci, so those tokens are
        // parsed again as statements. For example, { a, b : a } gives vars [a, b], while { a + b }
        // leaves vars empty and starts again at a.
        var t = peekToken()
        if(t != null){
            index++
            while (t!!.type == EToken.KEY){
                ret.vars.add(t.text)
                t = nextToken()
                if(t.type == EToken.douhao){
                    t = nextToken()
                }
            }
            if(t.type != EToken.maohao){
                ret.vars.clear()
                index = ci
            }
        }
        // tk is the first body token, either after the maohao or at the restored ci.
        var tk = nextToken()
        while (true){
            if(tk.type != EToken.end){
                val node = parseStatement(tk,ret)
                if(node != null){
                    ret.nodes.add(node)
                }else{
                    throw ParserException.create("指令未正常闭包结束",ret)
                }
            }else{
                break
            }
            tk = nextToken()
        }
        return ret
    }

    /**
     * Joins KEY tokens separated by xiaoshudian into one string. For example, the tokens a . b . c
     * give "a.b.c" and leave index after c.
     */
    fun parseDottedName(start: Token,rootNode:J2Node): String {
        val builder = StringBuilder(start.text)
        var next = peekToken()
        var rootTest = index
        while (true) {
            if (next?.type !== EToken.xiaoshudian) {
                return builder.toString()
            }
            // Consumes the xiaoshudian; rootTest then points at the token after it.
            index++
            next = peekToken()
            rootTest = index
            // rootTest++ and index = rootTest consume the KEY, so the next peek looks past it.
            if (next?.type === EToken.KEY) {
                rootTest++
                index = rootTest
                builder.append(".").append(next.text)
                next = peekToken()
            } else {
                break
            }
        }
        // step back before the dangling dot
        rootTest--
        index = rootTest
        // For a xiaoshudian with no KEY after it, index was moved back onto that xiaoshudian
        // before the syntax error is raised at start.
        throw TokenException.syntaxError(start)
    }

    /**
     * Turns the null that parseNextNode returns at end of input into an error, for places where an
     * expression is mandatory.
     */
    fun parseRequiredExpr(rootNode:J2Node): Node {
        val ret = parseNextNode(rootNode)
        if(ret == null){
            throw createError("代码不完整")
        }
        return ret
    }

    /**
     * Dispatches on the first token of a statement and leaves index on the first token after it;
     * tokens that are not keywords or operators handled here go to parsePrimary.
     */
    fun parseStatement(token: Token,rootNode:J2Node): Node {
        when (token.type) {
            // A return type may appear before the parameter list (name maohao type) or after it;
            // when both appear, the later one replaces the earlier.
            EToken.FUN -> {
                val ret = NFunNode(token)
                ret.name = expect(EToken.KEY, "应输入功能名称").text
                var mao = peekToken()
                if (mao?.type == EToken.maohao) {
                    index++
                    ret.type = parseParamType()
                }
                ret.pars.addAll(parseParams())
                var block = nextToken()
                if (block.type == EToken.maohao) {
                    ret.type = parseParamType()
                    block = nextToken()
                }
                ret.j2 = parseBlock(block)
                return ret
            }
            EToken.RETURN -> {
                // Only a value-starting token after RETURN gives the ReturnNode a value, parsed
                // from that token by parseStatement; any other token, or none, gives a bare return
                // and stays unread.
                val peek = peekToken(false)
                when(peek?.type){
                    EToken.KEY,EToken.Str,EToken.INT,EToken.TRUE,EToken.FALSE,
                    EToken.js,EToken.j2,EToken.DOUBLE-> {
                        index++
                        return ReturnNode(parseStatement(peek!!,rootNode))
                    }
                    else-> {
                        return ReturnNode()
                    }
                }
            }
            EToken.BREAK -> {
                return BreakNode()
            }
            EToken.CONTINUE -> {
                return ContinueNode()
            }
            // The name is required; both the maohao type and the dengyu initializer are optional,
            // and the initializer is read by parsePrimary.
            EToken.VAR -> {
                val ret = NVarNode(token)
                ret.name = expect(EToken.KEY, "应输入变量名称").text
                var mao = peekToken()
                if (mao?.type == EToken.maohao) {
                    index++
                    ret.type = parseParamType()
                }
                val deng = peekToken()
                if (deng?.type == EToken.dengyu) {
                    index++
                    ret.value = parsePrimary(nextToken())
                }
                return ret
            }
            // A dotted name makes the last KEY the event name and the earlier KEYs the target. For
            // example, a.b.c gives name c and target Obj2Node(VarNode(a), VarNode(b)); without a
            // dot, target stays unset.
            EToken.EVENT -> {
                val ret = NEventNode()
                ret.setStartToken(token)
                ret.name = expect(EToken.KEY, "应输入事件名称").text
                val peek = peekToken()
                if(peek?.type === EToken.xiaoshudian){
                    ret.target = VarNode(ret.name,token.pos)
                    var t1 = nextToken()
                    while (t1.type === EToken.xiaoshudian){
                        val t2 = expect(EToken.KEY,"语法错误")
                        val t3 = peekToken()
                        t1 = nextToken()
                        if(t3?.type === EToken.xiaoshudian){
                            ret.target = Obj2Node(ret.target!!, VarNode(t2))
                        }else{
                            // Steps back over the token read into t1 so parseParams sees it.
                            index--
                            ret.name = t2.text
                        }
                    }
                }
                ret.pars.addAll(parseParams())
                // An optional maohao type after the parameter list, then a block from parseBlock.
                val peekOn = peekToken()
                if (peekOn?.type === EToken.maohao) {
                    index++
                    ret.type = parseParamType()
                }
                val block = nextToken()
                ret.j2 = parseBlock(block)
                return ret
            }
            // With EToken.zkh, the header may contain a second expression after FOR1 or FOR2 and
            // must end with ykh; without zkh, the header is a single expression and no ykh is
            // expected.
            EToken.FOR -> {
                val nn: ForNode
                val ZKH = nextToken()
                if (ZKH.type === EToken.zkh) {
                    nn = ForNode(parseExpr(nextToken(), rootNode))
                    val nnz: Token? = peekToken()
                    if (nnz != null) {
                        // dao is true only for FOR2; with neither token, right stays unset.
                        if (nnz.type === EToken.FOR1 || nnz.type === EToken.FOR2) {
                            index++
                            nn.dao = nnz.type === EToken.FOR2
                            nn.right = parseExpr(nextToken(), rootNode)
                        }
                    }
                    expectToken(EToken.ykh)
                }else{
                    nn = ForNode(parseExpr(ZKH, rootNode))
                }
                // The body comes from parseBraceBlock, so it may start with names ended by maohao.
                nn.stat = parseBraceBlock(nextToken())
                return nn
            }

            // The IFNode's start token is the first condition token, not the IF keyword;
            // EToken.start is required after the condition, so the first body is always braced.
            EToken.IF -> {
                val ret = IFNode()
                val nt = nextToken()
                ret.setStartToken(nt)
                ret.ifxs.add(parseExpr(nt, rootNode))
                expectToken(EToken.start)
                val nn = J2Node()
                ret.stats.add(nn)
                val start = nextToken()
                parseIfBranches(ret, start, nn)
                return ret
            }

            // ifxs[0] holds the subject, and each later entry is a branch condition paired with
            // the stats entry one position lower; a default body adds to stats only.
            EToken.WHEN -> {
                val ret = WhenNode()
                val nt = nextToken()
                ret.setStartToken(nt)
                ret.ifxs.add(parseExpr(nt, this.rootNode))
                expectToken(EToken.start)
                val start = nextToken()
                // An end right after the opening start gives a when with a subject and no
                // branches.
                if (start.type === EToken.end) {
                    return ret
                }
                if (start.type === EToken.ELSE) {
                    throw createError("判断 无节点就" + start.text + "？")
                }
                // The first branch condition is parsed here by parseStatement and must be followed
                // by maohao; parseWhenBranches reads every later branch.
                val node = parseStatement(start, this.rootNode)
                expect(EToken.maohao, "找不到判断节点分隔符 -> ")
                ret.ifxs.add(node)
                var next = nextToken()
                val inStart = next.type === EToken.start
                val nn = J2Node()
                ret.stats.add(nn)
                // A braced first body skips its start token and passes inStart true, so its end
                // closes the branch rather than the when.
                if (inStart) {
                    next = nextToken()
                }
                parseWhenBranches(ret, next, nn, inStart, false)
                return ret
            }

            EToken.zhushi -> {
                return NotesNode(token.text)
            }

            EToken.PN -> {
                return PN(token.text)
            }


            // The target is the previous statement, popped from rootNode. For example, in x = 1
            // the x is parsed first as its own statement; this branch then removes it and pairs it
            // with the right-hand side.
            EToken.dengyu,EToken.ysf2 -> {
                return FuzhiNode(popNode(rootNode),token.text,parseRequiredExpr(rootNode))
            }

            // The token after IN must start a dotted name, read by parseDottedName.
            EToken.IN -> {
                return InNode(token,parseDottedName(nextToken(),this.rootNode))
            }

            // The path is a dotted name. The KEY "作" followed by another KEY sets pk explicitly; a
            // non-KEY after "作" is an error.
            EToken.IMPORT -> {
                val path = parseDottedName(nextToken(),this.rootNode)
                var pk = ""
                val next = peekToken()
                if(next?.type === EToken.KEY && next.text == "作"){
                    index++
                    val t = nextToken()
                    if(t.type !== EToken.KEY){
                        throw TokenException.atToken("语法错误",token)
                    }
                    pk = t.text
                }
                // With no explicit pk, it is derived from the path by the shared
                // JianEval.systemFunction, which is created on first use and stored back for later
                // imports.
                if(pk.isEmpty()){
                    var systemFunction = JianEval.systemFunction
                    if (systemFunction == null) {
                        systemFunction = JianSystemFunctionObject()
                        JianEval.systemFunction = systemFunction
                    }
                    pk = systemFunction.取文本右边2(path, ".")
                }
                return IMPORT(token,path,pk)
            }

            // Reached when jia or jian begins a statement: the previous node of rootNode is popped
            // as the left operand, and the next statement becomes the right operand.
            EToken.jia ,EToken.jian-> {
                val nn = SuanNode()
                nn.left = popNode(rootNode)
                nn.ysf = token.text
                nn.right = parseRequiredExpr(rootNode)
                return nn
            }

            else -> return parsePrimary(token)
        }
    }

    /**
     * Raw tokens j2, js, layout and ex become leaf nodes directly; other tokens start an
     * expression. Every branch uses the parser's own rootNode.
     */
    fun parsePrimary(start: Token): Node {
        val rootNode =  this.rootNode
        when (start.type) {
            EToken.j2 -> {
                return E3Node(start)
            }
            EToken.js -> {
                return JsNode(start)
            }
            EToken.start -> {
                // Only a start with text "{" starts an object literal; any other start goes to the
                // expression parser.
                if(start.text == "{"){
                    return parseObjectLiteral(start,rootNode)
                }
                return parseExpr(start,rootNode,-1)
            }
            // Elements are parsed by parseStatement until yzkh; a douhao after an element is
            // skipped when present but not required, and [] gives an empty ARRNode.
            EToken.zzkh -> {
                val arr = ARRNode()
                var token1 = nextToken()
                while (token1.type !== EToken.yzkh) {
                    arr.put(parseStatement(token1, rootNode))
                    token1 = nextToken()
                    if(token1.type === EToken.douhao){
                        token1 = nextToken()
                    }
                }
                return arr
            }

            EToken.layout -> {
                return LayoutNode(start)
            }

            EToken.ex -> {
                return ExNode(start)
            }

            else -> {
                return parseExpr(start,rootNode,-1)
            }
        }
    }

    /**
     * Removes and returns the last node of rootNode.
     */
    fun popNode(rootNode: J2Node): Node {
        try {
            // When rootNode.nodes is empty, the lookup at size - 1 fails, and that failure is
            // reported as incomplete code.
            val lastNode: Node = rootNode.nodes[rootNode.nodes.size - 1]
            rootNode.nodes.removeAt(rootNode.nodes.size - 1)
            return lastNode
        } catch (_: IndexOutOfBoundsException) {
            throw createError("代码不完整")
        }
    }


    /**
     * inType tells parseInfix where it is called from: 0 to 2 makes it stop before huo and qie,
     * and -1 lets it take them. For a > b huo c, the right side b is parsed at 2 and stops before
     * huo, and the outer call builds IFXOR(IFX(a, >, b), true, c).
     */
    fun parseExpr(t: Token, rootNode:J2Node,inType:Int = -1): Node {
        when (t.type) {
            EToken.sspd -> {
                // The operand after "!" is parsed with the default inType, so it takes in any
                // following operators before negation. For example, ! a huo b gives IFX(IFXOR(a,
                // true, b), "!").
                if (t.text == "!") {
                    return parseInfix(2,IFX(parseExpr(nextToken(), rootNode), "!"), rootNode)
                }
                throw TokenException.atToken("ifx|此处不应输入 " + t.text, t)
            }
            // A parenthesized expression is read whole up to ykh and may then be followed by
            // further operators.
            EToken.zkh -> {
                val node = parseExpr(nextToken(),rootNode)
                expect(EToken.ykh, "缺少闭包")
                return parseInfix(-1,node,rootNode)
            }
            else -> {
                return parseInfix(inType,parseTerm(t, rootNode),rootNode)
            }
        }
    }
    /**
     * Reads one operand; a following jia, jian or ysf starts an arithmetic SuanNode, which
     * parseOperatorChain extends with the rest of the chain.
     */
    fun parseTerm(t: Token, rootNode: J2Node): Node {
        val operand = parseOperand(t, rootNode)
        val next = peekToken()
        if (next != null) {
            when (next.type) {
                EToken.jia, EToken.jian ,EToken.ysf-> {
                    index++
                    val right = parseOperand(nextToken(),this.rootNode)
                    return parseOperatorChain(SuanNode(operand, right, next))
                }
                else -> {}
            }
        }
        return operand
    }

    /**
     * Brackets read here hold arithmetic only: the inside goes through parseTerm, so ykh is
     * expected right after the term.
     */
    fun parseOperand(t: Token, rootNode: J2Node): Node {
        if (t.type == EToken.zkh) {
            val node = parseTerm(nextToken(), this.rootNode)
            val token = t.type
            val text = t.text
            expect(
                EToken.ykh,
                "此处缺少闭合括号，但你为 $token($text)"
            )
            return node
        }
        return parseValue(t, rootNode)
    }
    /**
     * Reads key-value pairs between { and end; for example, { a: 1, b: x } yields two EONJNode
     * entries, each value read by parseRequiredExpr.
     */
    fun parseObjectLiteral(startToken: Token, rootNode: J2Node): EONNode {
        if (startToken.text != "{") {
            throw TokenException.atToken("组成EON 需为 { 符号", startToken)
        }
        val ret = EONNode()
        ret.setStartToken(startToken)
        var nx = nextToken()
        var fk: Token
        while (true) {
            if (nx.type === EToken.end) {
                return ret
            }
            if(nx.type === EToken.KEY){
                val keyNode = EONJNode(nx)
                fk = nextToken()
                // The separator may be maohao or any token whose text is ":"; a key that is not a
                // KEY token, or a missing separator, throws TokenException.
                if(fk.type === EToken.maohao || fk.text == ":"){
                    keyNode.value = parseRequiredExpr(rootNode)
                    ret.put(keyNode)
                }else{
                    throw TokenException.atToken("EON语法错误，应 key:value", fk)
                }
            }else{
                throw TokenException.atToken("EON语法错误", nx)
            }
            // After each pair, douhao continues the loop; an end right after a douhao returns, so
            // a trailing douhao is accepted.
            fk = nextToken()
            if (fk.type === EToken.douhao) {
                nx = nextToken()
            }else{
                break
            }
        }
        // Anything other than douhao after a pair must be an end whose text is "}".
        if (fk.type === EToken.end && fk.text == "}") {
            return ret
        }
        throw TokenException.atToken("EON语法不完整  应 {键名:值,键名:值}", fk)
    }

    /**
     * Lexes the layout text and appends its tokens to tokens, then builds a tree in which each
     * node sits under the nearest earlier node with a lower level. For a bare root followed by
     * lines with one, two and one leading dayu, the second line goes under the root, the third
     * under the second, and the fourth climbs back to become the root's second child.
     */
    fun parseLayoutText(startPos: Int, text: String): LAYOUT {
        if(text.isEmpty()){
            throw TokenException.withClosingBrace(startPos, "请添加布局内容")
        }
        try {
            // Lexed tokens are added after any already in tokens, and parsing continues from the
            // current index.
            tokens.addAll(Lexer().tokenize(text.replace("\n", "\n", false)))
            val root = parseLayoutNode(nextToken())
            var parentNode: LAYOUT? = root
            var next = peekToken()
            while (next != null) {
                // Reads until peekToken returns null, so every remaining token in the list is
                // treated as layout.
                index++
                val node = this.parseLayoutNode(next)
                // climb up until a node with a lower level is found
                while (parentNode != null && parentNode.level >= node.level) {
                    parentNode = parentNode.parent
                }
                // A node whose level is not above the root's finds no parent; it gets a null
                // parent and is added to no child list.
                node.parent = parentNode
                parentNode?.child?.add(node)
                next = peekToken()
                parentNode = node
            }
            return root
        } catch (e: TokenException) {
            // Adds startPos to the error's position before rethrowing, so the position is reported
            // as an offset from startPos.
            e.position += startPos
            throw e
        }
    }

    /**
     * Extends a SuanNode chain with the operand parser working on the parser's own rootNode.
     */
    fun parseOperatorChain(ret: SuanNode): SuanNode {
        var peek = peekToken()
        if (peek == null){
            return ret
        }
        when (peek.type) {
            // jia and jian nest to the left: a + b - c becomes SuanNode(SuanNode(a, b, +), c, -).
            EToken.jia, EToken.jian -> {
                index++
                return parseOperatorChain(
                    SuanNode(
                        ret,
                        parseOperand(nextToken(), rootNode),
                        peek,
                    )
                )
            }
            // A ysf after a ysf-topped chain also nests to the left. After jia or jian, it wraps
            // the existing right operand instead, so a + b ysf c becomes a + (b ysf c).
            EToken.ysf->{
                index++
                if (ret.ysfTokenType == EToken.ysf) {
                    return parseOperatorChain(
                        SuanNode(
                            ret,
                            parseOperand(nextToken(), rootNode),
                            peek,
                        )
                    )
                }
                // binds tighter than the previous operator: attach to the right operand
                ret.right = (SuanNode(ret.right!!, parseOperand(nextToken(), rootNode), peek))
                return parseOperatorChain(ret)
            }

            else -> {

            }
        }
        return ret
    }


    /**
     * Handles operators that follow an already parsed node: comparisons, IS and NIS, leftover jia
     * and jian, and huo and qie.
     */
    fun parseInfix(inType:Int,node: Node, rootNode: J2Node):Node {
        var next = peekToken()
        if (next != null) {
            when (next.type) {
                // The right side is parsed at inType 2, which still takes further comparisons, so
                // a < b < c nests to the right as IFX(a, <, IFX(b, <, c)).
                EToken.sspd,EToken.dayu,EToken.ysf,EToken.shaoyu -> {
                    index++
                    val right = parseExpr(nextToken(), rootNode, 2)!!
                    return parseInfix(-1,IFX(node, next.text, right),rootNode)
                }
                // The IFXIS flag is true for IS and false for NIS.
                EToken.NIS,EToken.IS -> {
                    index++
                    val right = parseExpr(nextToken(), rootNode, 2)!!
                    return parseInfix(-1,IFXIS(node, next.type === EToken.IS, right),rootNode)
                }
                EToken.jia, EToken.jian -> {
                    // Only a closed bracket leaves jia or jian here, as in (a + b) - c.
                    index++
                    return parseInfix(inType, parseOperatorChain(SuanNode(node, parseOperand(nextToken(), rootNode), next)), rootNode)
                }
                // huo and qie take everything after them as the right side, so a huo b qie c
                // becomes IFXOR(a, true, IFXOR(b, false, c)); neither binds tighter than the
                // other.
                EToken.huo, EToken.qie -> {
                    // Inside a comparison operand, huo and qie are left unread for the outer
                    // parseInfix call.
                    if (inType in 0..2) {
                        return node
                    }
                    index++
                    val right = parseExpr(nextToken(), rootNode, -1)!!
                    // The flag is true for huo and false for qie.
                    return IFXOR(node, next.type === EToken.huo, right)
                }
                else->{

                }
            }
        }
        return node
    }


    /**
     * Turns one token into a value node. Literals may be followed by one member access, a KEY
     * becomes a variable or a call, and every other case, including a lone jia or jian, ends in a
     * TokenException.
     */
    fun parseValue(start: Token, rootNode: J2Node): Node {
        var ret: Node? = null
        when (start.type) {
            EToken.Str -> {
                val str = StrNode(start.text)
                ret = parseMemberAccess(str, rootNode)
            }
            // jia before INT or DOUBLE gives that number; two jia tokens before a KEY give VARSELF
            // with code 2.
            EToken.jia->{
                val next = peekToken()
                when (next?.type) {
                    EToken.INT -> {
                        index++
                        ret = NumNode(next!!.text.toInt())
                    }
                    EToken.DOUBLE -> {
                        index++
                        ret = NumNode(next!!.text.toDouble())
                    }
                    // expect checks that a KEY follows the second jia; index-- then steps back so
                    // parseRequiredExpr reads that KEY as the operand.
                    EToken.jia->{
                        index++
                        expect(EToken.KEY,"只能是 ++变量")
                        index--
                        ret = VARSELF(parseRequiredExpr(rootNode),2)
                    }
                    else -> {}
                }
            }
            // Mirrors the jia case: a negated number, for example - 5 gives NumNode(-5), and two
            // jian tokens before a KEY give VARSELF with code 3.
            EToken.jian->{
                val next = peekToken()
                when (next?.type) {
                    EToken.INT -> {
                        index++
                        ret = NumNode(-next!!.text.toInt())
                    }
                    EToken.DOUBLE -> {
                        index++
                        ret = NumNode(-next!!.text.toDouble())
                    }
                    EToken.jian->{
                        index++
                        expect(EToken.KEY,"只能是 --变量")
                        index--
                        ret = VARSELF(parseRequiredExpr(rootNode),3)
                    }
                    else -> {}
                }
            }
            // toInt throws NumberFormatException for text outside the Int range.
            EToken.INT -> {
                ret = parseMemberAccess(NumNode(start.text.toInt()), rootNode)
            }
            EToken.TRUE -> {
                ret = parseMemberAccess(BooleanNode(true), rootNode)
            }
            EToken.FALSE -> {
                ret = parseMemberAccess(BooleanNode(false), rootNode)
            }
            EToken.DOUBLE -> {
                ret = parseMemberAccess(NumNode(start.text.toDouble()), rootNode)
            }
            // A KEY followed by nothing is a plain VarNode with no postfix check.
            EToken.KEY -> {
                val nxt = peekToken()
                if(nxt == null){
                    ret = VarNode(start)
                }else if(nxt.type === EToken.zkh){
                    // Arguments run until ykh and must be separated by douhao; KEY maohao value is
                    // a named argument stored as an EONJNode.
                    index++
                    val gFun = GFunNode(start.text, nxt)
                    var devt = nextToken()
                    var isEON = false
                    while (true){
                        if(devt.type === EToken.ykh){
                            break
                        }
                        if(devt.type === EToken.KEY){
                            val maohao = peekToken()
                            if(maohao?.type === EToken.maohao){
                                index++
                                val node = EONJNode(devt)
                                node.value = parseArg(nextToken())
                                gFun.pars.add(node)
                                isEON = true
                            }else{
                                gFun.pars.add(parseArg(devt))
                            }
                        }else{
                            gFun.pars.add(parseArg(devt))
                        }
                        devt = nextToken()
                        if(devt.type === EToken.ykh){
                            break
                        }
                        // A douhao is required between arguments; any token other than douhao or
                        // ykh throws.
                        if(devt.type === EToken.douhao){
                            devt = nextToken()
                            continue
                        }
                        throw TokenException.syntaxError(devt)
                    }
                    // trailing closure after the argument list
                    val nn = peekToken()
                    // A { right after ")" is a trailing closure, parsed by parseBraceBlock and
                    // appended as the last argument.
                    if(nn?.type === EToken.start && nn.text == "{"){
                        index++
                        val bn = parseBraceBlock(nn)
                        gFun.pars.add(bn)
                    }
                    // named arguments are merged into a single EON argument
                    if(isEON){
                        val eon = EONNode()
                        for(gn in gFun.pars){
                            // Once any argument is named, every argument must be an EONJNode, so
                            // f(a: 1, 2) and a named call with a trailing closure both throw; f(a:
                            // 1, b: 2) becomes one EONNode argument.
                            if(gn !is EONJNode){
                                throw TokenException.atToken("参数输入无效 ",nxt)
                            }
                            eon.put(gn)
                        }
                        gFun.pars.clear()
                        gFun.pars.add(eon)
                    }
                    ret = parsePostfix(gFun, this.rootNode)
                }else{
                    ret = parsePostfix(VarNode(start), rootNode)
                }
            }
            else -> {
                ScriptUtils.logValues("未知类型 obj",start.type ,start.text)
            }
        }
        if(ret != null){
            return ret
        }
        throw TokenException.atToken("匹配失败 此处或多或少或符号不对 【" + start.pos + "." + start.type + ":" + start.text+"】",start)
    }

    /**
     * Applies suffixes repeatedly. Because parseValue applies its own postfixes to the member,
     * a.b.c nests to the right as Obj2Node(a, Obj2Node(b, c)).
     */
    fun parsePostfix(ret: Node, rootNode: J2Node): Node {
        val next = peekToken(true)
        when (next?.type) {
            // Two equal jia or jian tokens give VARSELF with code 0 for jia and 1 for jian.
            EToken.jia, EToken.jian->{
                index++
                if (next!!.type === peekToken()?.type) {
                    index++
                    return VARSELF(ret,if(next.type === EToken.jia) 0 else 1)
                }
                // A single jia or jian is stepped back over, so a + b leaves + for parseTerm to
                // treat as a binary operator.
                index--
            }
            EToken.xiaoshudian -> {
                index++
                val member = parseValue(nextToken(), rootNode)
                return parsePostfix(Obj2Node(ret, member), rootNode)
            }

            EToken.zzkh -> {
                index++
                val index = parseTerm(nextToken(), rootNode)
                expect(EToken.yzkh, "此时应当输入闭合符 ] ")
                return parsePostfix(Obj1Node(ret, index), rootNode)
            }

            else -> return ret
        }
        return ret
    }

    /**
     * Parses one call argument; a zkh argument is rejected outright.
     */
    fun parseArg(gpar: Token): Node {
        when (gpar.type) {
            EToken.zkh -> throw createError("gfun_par { 小括号")
            // A { argument is first tried as an object literal. A TokenException resets the cursor
            // and the argument is parsed again as a brace block, so { a: 1 } becomes an EONNode
            // and { x + 1 } a J2Node.
            EToken.start -> {
                val startPos = index
                if (gpar.text == "{") {
                    try {
                        return parseObjectLiteral(gpar, rootNode)
                    } catch (e: TokenException) {
                        ScriptUtils.logValues("并非EON")
                        index = startPos
                    }
                }
                return parseBraceBlock(gpar)
            }

            else -> return parsePrimary(gpar)
        }
    }


    /**
     * Handles a single xiaoshudian directly. The member goes through parseValue, so for "s".a.b
     * the result is Obj2Node(StrNode, Obj2Node(a, b)).
     */
    fun parseMemberAccess(str: Node, rootNode: J2Node): Node {
        var next = peekToken() ?: return str
        if (next.type !== EToken.xiaoshudian) {
            return str
        }
        index++
        next = nextToken()
        val obj = parseValue(next, rootNode)
        return Obj2Node(str, obj)
    }

    /**
     * Reads one layout line: a leading key with an optional run of dayu tokens, then any number of
     * .name(value) settings.
     */
    fun parseLayoutNode(type: Token): LAYOUT {
        val ret = LAYOUT()
        // Each leading dayu raises level by one above LAYOUT's starting value, and a KEY must
        // follow them; a bare KEY keeps the starting level.
        if (type.type === EToken.dayu) {
            ret.level++
            var fk = peekToken()
            while (fk?.type === EToken.dayu) {
                index++
                ret.level++
                fk = peekToken()
            }
            ret.key = expect(EToken.KEY,"语法错误").text
        } else if (type.type === EToken.KEY) {
            ret.key = type.text
        } else {
            throw TokenException.atToken("布局语法有问题，请检查。【${type.type}-${type.text}】",type)
        }
        // Each .name(value) setting is stored in pars, with the value read by parsePrimary between
        // zkh and ykh; for example, x.w(10).h(20) sets w and h.
        var k = peekToken()
        while (k?.type === EToken.xiaoshudian) {
            index++
            val name = expect(EToken.KEY, "语法错误").text
            expectToken(EToken.zkh)
            val value = parsePrimary(nextToken())
            expectToken(EToken.ykh)
            // A repeated name replaces the value stored earlier under that name.
            ret.pars[name] = value
            k = peekToken()
        }
        return ret
    }

    /**
     * Entry point that uses a new Parser2 for each parse call.
     */
    object Compiler {
        /**
         * Lexes s and parses statements into a temporary rootNode that also serves as the pop
         * target. With inClass true, every node is copied to the result; otherwise nodes whose
         * nodeType is ENode.pn are dropped.
         */
        fun parse(s: String,inClass:Boolean): J2Node {
            val ret = J2Node()
            val comp = Parser2()
            if(inClass){
                val target = ret.nodes
                val tokens = Lexer().tokenize(s)
                comp.tokens.addAll(tokens)
                val rootNode = J2Node()
                // The same rootNode is passed to every call, so a statement starting with dengyu,
                // ysf2, jia or jian pops the node added just before it.
                var next = comp.parseNextNode(rootNode)
                while (next != null){
                    // Each node is added before the next parse, which is what lets that next parse
                    // pop it.
                    rootNode.nodes.add(next)
                    next = comp.parseNextNode(rootNode)
                }
                comp.tokens.clear()
                target.addAll(rootNode.nodes)
                return ret
            }
            val tokens = Lexer().tokenize(s)
            comp.tokens.addAll(tokens)
            val rootNode = J2Node()
            var next = comp.parseNextNode(rootNode)
            while (next != null){
                rootNode.nodes.add(next)
                next = comp.parseNextNode(rootNode)
            }
            comp.tokens.clear()
            // Only top-level nodes are filtered; ENode.pn nodes nested inside blocks stay in
            // place.
            for(i in rootNode.nodes){
                if (i.nodeType() == ENode.pn) continue
                ret.nodes.add(i)
            }
            return ret
        }
    }
}
