/*
 * Interprets parsed Jian script trees. runCode turns source text into nodes with Lexer and Parser2
 * and hands them to runBlock, which registers the block's functions and events and then feeds each
 * node to evalNode. evalNode dispatches on the ordinal of the node type, recursing into child
 * nodes and passing member access to evalMember, calls to callGFun and callFunction, layouts to
 * buildView, and arithmetic to the numeric helpers. Scope is the JianLeiApi passed along; code
 * blocks, when branches, function bodies and loop iterations get a new JianLei2 built on it.
 * Return, break and continue travel as ReturnException and BreakException, which runBlock,
 * runLoopBody and the loop branch catch.
 */
package app.renroto

import app.jian.parse.Parser2
import app.jian.parse.Lexer
import cn.nr19.jian.exception.BreakException
import cn.nr19.jian.exception.ParserException
import cn.nr19.jian.exception.ReturnException
import cn.nr19.jian.exception.TokenException
import cn.nr19.jian.factory.JsFactory
import cn.nr19.jian.`object`.ARR
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianLei2
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.`object`.JianObject
import cn.nr19.jian.`object`.JianViewObject
import cn.nr19.jian.`object`.function.JianSystemFunctionObject
import cn.nr19.jian.token.ARRNode
import cn.nr19.jian.token.BooleanNode
import cn.nr19.jian.token.BreakNode
import cn.nr19.jian.token.ContinueNode
import cn.nr19.jian.token.E2Node
import cn.nr19.jian.token.E3Node
import cn.nr19.jian.token.ENode
import cn.nr19.jian.token.ENodes
import cn.nr19.jian.token.EONJNode
import cn.nr19.jian.token.EONNode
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
import cn.nr19.jian.token.NULL
import cn.nr19.jian.token.NVarNode
import cn.nr19.jian.token.Node
import cn.nr19.jian.token.NotesNode
import cn.nr19.jian.token.NumNode
import cn.nr19.jian.token.Obj1Node
import cn.nr19.jian.token.Obj2Node
import cn.nr19.jian.token.ParNode
import cn.nr19.jian.token.ReturnNode
import cn.nr19.jian.token.StrNode
import cn.nr19.jian.token.SuanNode
import cn.nr19.jian.token.SymbolNode
import cn.nr19.jian.token.VARSELF
import cn.nr19.jian.token.VarNode
import cn.nr19.jian.token.WhenNode
import kotlin.jvm.internal.Ref

object JianEval {

    /**
     * Shared by every call that falls through to the fallback branch of callFunction. That branch
     * creates it on first use and then reuses it, passing the receiver as the first argument.
     */
    var systemFunction : JianSystemFunctionObject? = null

    /**
     * Only strings, numbers and nodes produce text. Any other value, null and Boolean included,
     * gives an empty string; toStr differs by falling back to toString().
     */
    fun toText(obj: Any?): String {
        if(obj is String) return obj
        if(obj is Number) return obj.toString()
        if(obj is E3Node) return obj.value
        if(obj is JsNode) return obj.value
        if(obj is E2Node) return obj.value
        if(obj is Node) return obj.toString()
        return ""
    }

    fun toBoolean(obj: Any?):Boolean {
        // A number is false when it is zero (0 or 0.0).
        // An empty string and null are false, and every other non-null object is true.
        if(obj is Number) return obj.toDouble() != 0.0
        if(obj is String) {
            if(obj.length > 0)
                return true
        } else if(obj is Boolean) {
            return obj
        } else if(obj != null) return true
        return false
    }

    /**
     * Turns a value or literal node into display text. Booleans are rendered as "true"/"false",
     * and layout nodes give their source code.
     */
    fun toStr(obj: Any):String {
        if(obj is Number || obj is Boolean)  return obj.toString()
        if(obj is String) return obj
        if(obj is StrNode) return obj.value
        if(obj is NumNode) return obj.value.toString()
        if(obj is E3Node) return obj.value
        if(obj is JsNode) return obj.value
        if(obj is E2Node) return obj.value
        if(obj is LayoutNode) return obj.code
        return obj.toString()
    }

    /**
     * 正常除法
     * num / num 2
     */
    fun divide(num: Number,num2 : Number): Number {
        // Both operands become Double, but the divisor is first converted to the dividend's type.
        // With an Int dividend 7 and a divisor of 2.5, the divisor becomes 2 and the result is
        // 3.5.
        val n1 : Double
        val n2 : Double
        if(num is Int) {
            n1 = num.toDouble()
            n2 = num2.toInt().toDouble()
        }
        else if(num is Long) {
            n1 = num.toDouble()
            n2 = num2.toLong().toDouble()
        }
        else if(num is Float) {
            n1 = num.toDouble()
            n2 = num2.toFloat().toDouble()
        }
        else if(num is Double) {
            n1 = num
            n2 = num2.toDouble()
        }
        else {
            n1 = num.toDouble()
            n2 = num2.toDouble()
        }
        val result = n1 / n2

        //如果绝对相等，不要小数点
        val rint = result.toString()
        if(rint.endsWith(".0")){
            return result.toLong()
        } else return result
    }


    /**
     * 在错误信息后附加行号、列号及所在行的代码
     */
    fun positionError(p: Int, code:String, error:String):String {
        // Output has the form "error；  位置:line - column ；  text of that line", with a 1-based line
        // number and a column counted in characters.
        val sb = StringBuilder(error)
        sb.append("；  位置:")

        // An offset past the end of the code returns only the bare error text, without position.
        if(p > code.length) return error
        val sub = code.substring(0,p)
        val arr = sub.split("\n")

        val size = arr.size
        val itemAt = arr[arr.size - 1]
        val pos = itemAt.length

        sb.append(size)
        sb.append(" - ")
        sb.append(pos)
        sb.append(" ；  ")

        val linePx = code.split("\n")
        if(linePx.size > 0) sb.append(linePx[size - 1])

        return sb.toString()
    }

    /**
     * 正常减法
     */
    fun subtract(num: Number,num2 : Number): Number {
        // As in add3, multiply and remainder, the result takes the type of the first operand. The
        // second operand is converted to match, so Int 5 minus Double 2.7 computes 5 - 2 = 3.
        if(num is Int) {
            return num - num2.toInt()
        }
        else if(num is Long) {
            return num - num2.toLong()
        }
        else if(num is Float) {
            return num - num2.toFloat()
        }
        else if(num is Double) {
            return num - num2.toDouble()
        }
        return num.toDouble() - num2.toDouble()
    }

    /**
     * Builds a fresh default node for a node name, for example a loop over 0 to 10 or an
     * assignment with placeholder operands. Some names are aliases for the same node, and an
     * unknown name is logged and yields an empty J2Node.
     */
    fun createNode(name:String): Node {
        return when(name) {
            "文本"      -> StrNode("")
            "逻辑"      -> BooleanNode(true)
            "符号"      -> SymbolNode("+")
            "继承"      -> InNode()
            "创建变量"  -> NVarNode()
            "引用变量"  -> VarNode("",0)
            "创建功能"  -> NFunNode()
            "执行功能"  -> GFunNode()
            "参数"      -> ParNode()
            "赋值","变量赋值"    -> FuzhiNode(VarNode("对象", 0), "=", StrNode("值"))
            "运算","自由组合"   -> ENodes()
            "事件","执行事件"   -> NEventNode()
            "判断"      -> WhenNode()
            "如果真"      -> IFNode()
            "循环"  -> ForNode(NumNode(0), NumNode(10))
            "跳过"  -> ContinueNode()
            "跳出循环"  -> BreakNode()
            "返回"  -> ReturnNode()
            "布局"  -> LayoutNode()
            "注释" -> NotesNode("")
            "引用","引用类"  -> IMPORT()
            else     -> {
                ScriptUtils.logValues("error jian name2obj", name)
                J2Node()
            }
        }
    }

    /**
     * 先登记代码块内的功能与事件，再依次执行
     *
     * @param catchReturn 为假时（如果、判断、循环的语句块）返回语句交给外层功能或代码
     */
    fun runBlock(block: J2Node, obj: JianLeiApi, catchReturn: Boolean = true):Any {
        // The registration pass is skipped when obj is a JianLei2 scope. Only a top-level
        // environment hoists declarations, so they can be called before the line that defines
        // them.
        if(obj !is JianLei2) {
            // The index only advances when nothing is removed, because removeAt shifts the next
            // node into slot i. The removal also changes the block itself, so running the same
            // J2Node again does not register the declarations twice.
            var i = 0
            while(i < block.nodes.size) {
                val nodes = block.nodes[i]
                when(nodes.nodeType()) {
                    ENode.nfun -> {
                        obj.addFun(nodes as NFunNode)
                        block.nodes.removeAt(i)
                        continue
                    }
                    ENode.nevent -> {
                        val nl = nodes as NEventNode //创建事件
                        // Only events without a target are hoisted here. Events with a target must
                        // evaluate that target first, so evalNode handles them in order.
                        if(nl.target == null)  {
                            val name = nl.name
                            val body = nl.par2J2()!!
                            obj.addListener(name,body)
                            block.nodes.removeAt(i)
                            continue
                        }
                    }
                    else -> {
                    }
                }
                i++
            }
        }
        var res: Any? = null

        // A ReturnException thrown anywhere inside becomes the result of the nearest block that
        // catches it. A block whose last node yields null returns NULL().
        try {
            // Each node is evaluated in order, and the block's value is the value of its last
            // node. A block with no nodes gives NULL().
            for(nd in block.nodes) {
                res = evalNode(nd,obj)
            }
        } catch (e:ReturnException) {
            if (!catchReturn) throw e
            res = e.returnContent
        }
        return res ?: NULL()
    }

    /**
     * 执行一次循环体，跳过只结束本次循环，跳出交给循环结束
     */
    private fun runLoopBody(stat: J2Node, obj: JianLei2) {
        // Runs with catchReturn false, so a return inside a loop leaves the loop and reaches the
        // enclosing function.
        try {
            runBlock(stat, obj, false)
        } catch (e: BreakException) {
            // Only a BreakException with isContinue set ends just this iteration. Any other
            // BreakException reaches the catch in the loop branch of evalNode, which stops the
            // loop.
            if (!e.isContinue) throw e
        }
    }

    /**
     * 加载一段Jian代码
     * 可捕获异常
     * 返回执行结果，出错时返回以“失败”开头的文本
     */
    fun runCode(code: String, obj: JianLeiApi, error: ScriptLogger?): Any {
        try {
            // Storing the listener and the source under "parser_listener" and "code" lets
            // runCodeQuietly and parseLayout point later errors at a position in this code.
            if(error != null) {
                obj.setConf("parser_listener", error)
                obj.setConf("code", code)
            }
            val block = J2Node()
            val baseNodes = block.nodes
            // The whole source is tokenized first. The parser then pulls one top-level node at a
            // time until parseNextNode returns null.
            val tokens = Lexer().tokenize(code)
            val parser = Parser2()
            parser.tokens.addAll(tokens)//直接设置

            val j2   = J2Node()
            var node: Node? = parser.parseNextNode(j2)
            while (node != null) {
                j2.nodes.add(node)
                node = parser.parseNextNode(j2)//直接交给Parser2解析
            }
            // The token list is cleared once parsing ends, so the parser keeps no tokens.
            parser.tokens.clear()

            baseNodes.addAll(j2.nodes)
            // runBlock catches a top-level return, so the returned value becomes the result of the
            // code.
            return JianEval.runBlock(block, obj)
        } catch (e:TokenException) {
            e.printStackTrace()
            // A token error goes to onError with position and TAG prefix, while a parser error
            // goes to onMessage. Every failure returns text starting with "失败" followed by a
            // letter that tells the three cases apart.
            obj.parserListener?.onError(positionError(e.position, code, toText(obj.getConf("TAG")) + "." + (e.message ?: "")))

            ScriptUtils.logValues(positionError(e.position, code, toText(obj.getConf("TAG")) + "." + (e.message ?: "")))
            return "失败a $e"
        } catch (e:ParserException) {
            e.printStackTrace()
            obj.parserListener?.onMessage(positionError(e.position, code, toText(obj.getConf("TAG")) + "." + (e.message ?: "")))

            ScriptUtils.logValues("err code", code)
            return "失败b $e"
        } catch (e:Exception) {
            e.printStackTrace()
            // Runtime errors reach only the logger passed in, not obj.parserListener.
            error?.onMessage(e.toString())
            return "失败c$e"
        }
    }

    /**
     * 执行一段已解析的Jian代码
     * 可捕获异常，错误交给解析监听器
     */
    fun runCodeQuietly(body: J2Node, obj: JianLei2) {
        // Unlike runCode, the result is discarded. Positions are resolved against the source that
        // runCode saved under "code" on the same object.
        try {
            runBlock(body,obj)
        } catch (e:TokenException) {
            e.printStackTrace()
            obj.parserListener?.onError(positionError(e.position, toText(obj.getConf("code")), e.message?:""))
            e.toString()
        } catch (e:ParserException) {
            e.printStackTrace()
            ScriptUtils.logValues("失败了" , obj.getConf("parser_listener") is ScriptLogger, obj.getConf("parser_listener")?.javaClass)

            obj.parserListener?.onMessage(positionError(e.position, toText(obj.getConf("code")), e.message?:""))
            e.toString()
        } catch (e:Exception) {
            e.printStackTrace()
            obj.parserListener?.onMessage(e.toString())
            e.toString()
        }
    }

    /**
     * 当前布局构建成视图对象
     */
    @Throws(ParserException::class, ReturnException::class)
    fun buildView(node: LAYOUT, obj: JianLeiApi): JianViewObject {
        // The view is created by calling the function named by the layout key with no arguments. A
        // user function or a system function of obj may therefore supply the view.
        val fun_ = callFunction(obj, obj, node.key, arrayListOf(), node.position)
        if(fun_ !is JianViewObject) throw ParserException.create("非视图对象 "+node.key+" 为 "+fun_.javaClass.name,node)
        // Attributes are evaluated in obj's scope and applied before the children are built.
        // Children are built depth-first and added in source order.
        node.pars.forEach {
           fun_.setPar(it.key, evalNode(it.value as Node, obj))
        }
        node.child.forEach {
            fun_.添加视图(buildView(it, obj))
        }
        return fun_
    }


    @Throws(ParserException::class, ReturnException::class)
    fun buildViewWithAttrs(node: LAYOUT, obj: JianLeiApi): JianViewObject {
        // Same as buildView, except that each evaluated attribute is also stored in the view's
        // ev.attrs map under its key, before setPar applies it.
        val fun_ = callFunction(obj, obj, node.key, arrayListOf(), node.position)
        if(fun_ !is JianViewObject) throw ParserException.create("非视图对象 "+node.key+" 为 "+fun_.javaClass.name,node)
        node.pars.forEach {
            kotlin.run {
                val value = evalNode(it.value as Node, obj)
                fun_.ev.attrs[it.key] = value
                fun_.setPar(it.key, value)
            }
        }
        node.child.forEach {
            fun_.添加视图(buildViewWithAttrs(it, obj))
        }
        return fun_
    }

    /**
     * 赋值动作 FUZHI NAME
     */
    @Throws(ParserException::class, ReturnException::class)
    fun assignTo(node: Node, obj: JianLeiApi, assign:(data:Any, name:String)->Unit) {
        // Resolves only the target of an assignment and lets the caller decide what to do with it.
        // For "a.b" the callback receives the evaluated a and the name "b"; for "a" it receives
        // the current scope and "a".
        when(node.nodeType()) {
            ENode.obj2 -> {
                val obj2 = node as Obj2Node
                val left = evalNode(obj2.left,obj) // a.b =
                // The member after the dot must be a plain variable name. A call or an index there
                // is rejected.
                if(obj2.right.nodeType() != ENode.gvar)
                    throw ParserException.create("赋值对象有误 【 3125 ${obj2.right.nodeType()} 】",node)
                assign.invoke(left,(obj2.right as VarNode).name)
            }
            ENode.gvar -> {// a =
                assign.invoke(obj,(node as VarNode).name)
            }
            else                -> throw ParserException.create("语法无效 ${node.nodeType()}",node)
        }
    }

    /**
     * @param code 布局代码
     * @param obj  相关对象
     */
    fun parseLayout(code: String, obj:JianLeiApi, error: ScriptLogger?, hasAttr:Boolean = false): JianViewObject? {
        try {
            // Layout text is parsed from offset 0. Any exception is reported to error, if given,
            // and the method returns null.
            val layouts =  Parser2().parseLayoutText(0, code)
            return if(hasAttr)
                buildViewWithAttrs(layouts, obj)
            else buildView(layouts, obj)
        } catch (e:TokenException) {
            e.printStackTrace()
            error?.onError(positionError(e.position, toText(obj.getConf("code")), e.message?:""))
        } catch (e:ParserException) {
            e.printStackTrace()
            ScriptUtils.logValues("xxxx", error == null)

            error?.onMessage(positionError(e.position, toText(obj.getConf("code")), e.message?:""))
        } catch (e:Exception) {
            e.printStackTrace()
            error?.onMessage(e.toString())
        }
        return null
    }

    /**
     * +
     */
    fun add3(num: Number,num2 : Number): Number {
        if(num is Int) {
            return num + num2.toInt()
        }
        else if(num is Long) {
            return num + num2.toLong()
        }
        else if(num is Float) {
            return num + num2.toFloat()
        }
        else if(num is Double) {
            return num + num2.toDouble()
        }
        return num.toDouble() + num2.toDouble()
    }
    /**
     * 正常取余
     */
    fun remainder(num: Number,num2 : Number): Number {
        if(num is Int) {
            return num % num2.toInt()
        }
        else if(num is Long) {
            return num % num2.toLong()
        }
        else if(num is Float) {
            return num % num2.toFloat()
        }
        else if(num is Double) {
            return num % num2.toDouble()
        }
        return num.toDouble() % num2.toDouble()
    }

    /**
     * object function
     * 统一使用这个类
     * 执行 对于无括号 后缀 build_in func
     */
    @Throws(ParserException::class)
    fun callFunction(obj: Any, js:JianLeiApi, name:String, pars_:ArrayList<Any?>, position:Int): Any {
        // A name is resolved in this order: user functions of a JianLeiApi, then its system
        // functions, then the functions of a JianObject or of the shared system-function object,
        // then the built-in names below, and finally reflection. The first non-null result wins.
        when(obj) {
            is JianLeiApi -> {
                val pFun = obj.getFun(name,pars_)
                if(pFun != null) {
                    val arr = EON()
                    // Arguments are bound to the declared parameters by position into an EON. That
                    // EON becomes the variables of a new JianLei2 scope around the caller, and a
                    // function without a body returns NULL().
                    for(i in 0 .. pFun.pars.lastIndex) {
                        arr.put(
                            pFun.pars[i].name,
                            pars_[i]
                        )
                    }
                    if(pFun.j2 == null) return NULL()
                    return runBlock(pFun.j2!!,JianLei2(obj,arr))
                }

                val this_ = try {
                    obj.pJianSystemFun(name,*pars_.toTypedArray())
                } catch (p:ParserException) {
                    // A system-function error gets the position of the call site, so the reported
                    // location points at the caller's code.
                    p.position = position
                    throw p
                }
                if (this_ != null) return this_
            }
            is JianObject -> {
                val this_ = obj.pFun(js,name,pars_)
                if(this_ != null) return this_
            }
            else -> {
                // For plain values such as strings, numbers or ARR, the receiver is passed as the
                // first argument. "x".len() is therefore looked up like a function with arguments
                // ("x").
                val this_ = ArrayList<Any?>().apply {
                    add(obj)
                    addAll(pars_)
                }
                if(JianEval.systemFunction == null)
                    JianEval.systemFunction = JianSystemFunctionObject()
                val b = JianEval.systemFunction?.pFun(js,name,this_)
                if(b != null) return b
            }
        }

        // Formats the call signature for error messages, for example
        // name(p0:java.lang.String,p1:java.lang.Integer).
        fun pars():String {
            val sb = StringBuilder("$name(")
            for(i in 0 until pars_.size) {
                sb.append("p$i")
                sb.append(":")
                sb.append(pars_[i]?.javaClass?.name)
                sb.append(",")
            }
            if(pars_.size > 0) sb.deleteCharAt(sb.length - 1)
            return sb.append(")").toString()
        }

        when(name) {
            //输出(整串)
            "输出"-> {
                // Joins all arguments with "，" and drops the trailing separator, so the values 1
                // and 2 give "1，2". It sends the text to the parser listener and returns true,
                // even when there are no arguments.
                return if(pars_.isNotEmpty()) {
                    val sb = StringBuilder()
                    pars_.forEach { value -> sb.append("$value，") }
                    sb.deleteCharAt(sb.length - 1)

                    js.parserListener?.let { ScriptLogger.onEventDefaults(it, sb.toString(), 0, "", 6) }
                    true
                } else true
            }
            "到文本" -> {
                // With no arguments the conversion applies to the receiver. With one argument it
                // applies only when the receiver is a scope, as in a free call. Any other case
                // falls through to the lookups below.
                if(pars_.isNullOrEmpty()) return obj.toString()
                else if(obj is JianLeiApi && pars_.size == 1) return toText(pars_[0])
            }
            "到整数" -> {
                if(pars_.isNullOrEmpty()) return toInt(obj)
                else if(obj is JianLeiApi && pars_.size == 1) return toInt(pars_[0])
            }
            "到小数" -> {
                if(pars_.isNullOrEmpty()) return toDouble(obj)
                else if(obj is JianLeiApi && pars_.size == 1) return toDouble(pars_[0])
            }
            "数据类型" -> return obj.javaClass.name
        }

        //如果是语法部分无此功能，则验证工具类内有无此功能
        if(js == obj)
            throw ParserException("未定义功能 "+pars(),position)

        when(obj) {
            is NULL             -> throw ParserException("未知对象 ",position)
            //否则验证工具类。拼接头部
        }
        var result: Any? = null
        val pars: ArrayList<Class<*>> = arrayListOf()
        val pars1:ArrayList<Any?> = arrayListOf()
            pars_.forEach {
            // Argument classes are taken from the runtime values. Boxed numbers and Booleans are
            // mapped to Kotlin's primitive classes so that the reflective lookup can match
            // primitive parameters.
            when(it) {
                is Boolean -> pars.add(Boolean::class.java)
                is String  -> pars.add(String::class.java)
                is Int     -> pars.add(Int::class.java)
                is Long    -> pars.add(Long::class.java)
                is Double  -> pars.add(Double::class.java)
                is Float   -> pars.add(Float::class.java)
                is JianLeiApi   -> pars.add(JianLeiApi::class.java)
                else       -> {pars.add(it!!::class.java)}
            }
            pars1.add(it)
        }
        try {
            // Without arguments, a public method of the receiver's own class is called. With
            // arguments, the method is looked up on ScriptUtils but invoked with obj as the
            // receiver. A null return becomes "", which still counts as found.
            if(pars.isEmpty())
                result = obj.javaClass.getMethod(name).invoke(obj) ?: ""
            else result = ScriptUtils::class.java.getMethod(name,*pars.toTypedArray()).invoke(obj,*pars1.toTypedArray()) ?: ""
        } catch (e: Exception) {
            // A failed reflective lookup is only logged. result stays null, and the
            // undefined-function error below is raised.
            ScriptUtils.logValues("eeeee", name, pars, pars1)
        }
        if(result != null) return result
        //校验。否则报错
        throw ParserException("未定义功能 "+obj::class.java + "." + pars(),0)
    }

    fun multiply(num: Number,num2 : Number): Number {
        if(num is Int) {
            return num * num2.toInt()
        }
        else if(num is Long) {
            return num * num2.toLong()
        }
        else if(num is Float) {
            return num * num2.toFloat()
        }
        else if(num is Double) {
            return num * num2.toDouble()
        }
        return num.toDouble() * num2.toDouble()
    }

    /**
     * 执行节点，返回结果
     * 按节点类型的序号分派
     */
    @Throws(ReturnException::class)
    fun evalNode(node: Node, obj: JianLeiApi):Any {
        // Each branch casts the node to the type it handles, so the ordinal and the node class
        // must agree.
        when(node.nodeType().ordinal) {
            2 -> {                 //创建功能
                obj.addFun(node as NFunNode)
                return Unit
            }
            1 -> {                 //创建事件
                val eventNode = node as NEventNode
                if(eventNode.target != null) {
                    val eventTarget = evalNode(eventNode.target!!,obj)
                    when(eventTarget){
                        is JianLeiApi -> { //执行环境
                            eventTarget.addListener(
                                eventNode.name,
                                eventNode.par2J2()!!
                            )
                        }
                        is JianObject -> {
                            eventTarget.addListener(
                                eventNode.name,
                                eventNode.par2J2()!!,
                                obj
                            )
                        }
                    }
                }
                else {
                    obj.addListener(eventNode.name,eventNode.par2J2()!!)
                }
                return Unit
            }
            0 -> {                 //创建变量
                val nvr = node as NVarNode
                // A declaration without an initializer creates the variable with the value false.
                obj.createVar(nvr.name,if(nvr.value != null) evalNode(nvr.value!!, obj) else false)
                return Unit
            }
            26 -> {                //引用变量
                val vr = node as VarNode
                val result = obj.getVar(vr.name)
                // A variable is found only when getVar returns non-null. A missing or null
                // variable raises an error that names it.
                if(result == null) throw ParserException.create("找不到变量 ${vr.name}",node)
                return result
            }
            8 -> {                 //执行功能
                val gfun = node as GFunNode
                return callGFun(obj,gfun,obj)
            }
            6 -> {                 //判断
                val xianenz = node as WhenNode
                try {
                    // ifxs[0] holds the value being tested, and ifxs[i + 1] is the case that goes
                    // with stats[i]. With ifxs [x,1,2] and stats [A,B,C], x == 1 runs A, x == 2
                    // runs B, and any other value runs the default C.
                    if(xianenz.ifxs.count() == 0) return false
                    val d = evalNode(xianenz.ifxs[0]!!,obj)

                    for(i in 0 until (xianenz.ifxs.count() - 1)) {
                        val caseValue = evalNode(xianenz.ifxs[i + 1]!!,obj)
                        // Cases are compared with equals, so a boxed Int 1 does not match a Double
                        // 1.0.
                        if(d == caseValue)//判断相等
                            return runBlock(xianenz.stats[i]!!,
                                JianLei2(obj), false
                            )
                    }
                    // 最后一个
                    if (xianenz.ifxs.count() == xianenz.stats.count())
                        return runBlock(xianenz.stats[xianenz.stats.count()-1]!!, JianLei2(obj), false)
                } catch (e: BreakException) {
                    // 跳过 belongs to the enclosing loop
                    if (e.isContinue) throw e
                }
                // A when with no matching case and no default yields false. The same happens after
                // a break is caught inside it.
                return false
            }
            7 -> {                 //如果真
                val xianenz = node as IFNode
                for(i in xianenz.ifxs.indices) {
                    // Only a Boolean true selects a branch. Truthy values such as 1 or "a" do not,
                    // unlike in the and/or branch. If-branches run directly in obj, so variables
                    // created in them stay in the caller's scope.
                    if(evalNode((xianenz.ifxs[i]!!),obj) == true) {
                        return runBlock(xianenz.stats[i]!!,obj, false)
                    }
                }
                //否则
                if(xianenz.stats.count() -1  == xianenz.ifxs.count()) {
                    return runBlock(xianenz.stats[xianenz.stats.count()-1]!!, obj, false)
                }
                return false
            }
            5 -> {                 //循环
                val forNode = node as ForNode
                try {
                    // A loop without a subject or a body does nothing and yields false.
                    if(forNode.left == null) return false
                    if(forNode.stat == null) return false
                    val left = evalNode(forNode.left!!,obj)
                    if(forNode.right == null) {    //单值 x:123
                        when(left) {
                            is ARRNode -> {
                                // Each element gets its own JianLei2 scope, built from the body,
                                // the element and its index. A null element fails the !! check.
                                for(i in 0 until left.datas.count()) {
                                    runLoopBody(forNode.stat!!,
                                        JianLei2(obj,
                                            forNode.stat!!,
                                            left.datas[i]!!,
                                            i
                                        )
                                    )
                                }
                            }
                            is ARR -> {
                                for(i in 0 until left.count()) {
                                    runLoopBody(forNode.stat!!,
                                        JianLei2(obj,
                                            forNode.stat!!,
                                            left[i]!!,
                                            i
                                        )
                                    )
                                }
                            }
                            is Int -> {
                                // A plain Int n runs the body n times with indices 0 to n-1. Zero
                                // or a negative count runs it no times.
                                for(i in 0 until left) {
                                    runLoopBody(forNode.stat!!,
                                        JianLei2(obj,forNode.stat!!,i)
                                    )
                                }
                            }
                            else -> {
                                throw ParserException.create("循环条件需为数组 如 循环([1,2,3]){it:} 而不是 循环(${left::class.java})",forNode)
                            }
                        }
                    } else {                    //  a..b
                        val right = evalNode(forNode.right!!,obj)
                        // For a range it is enough that one end is an Int; both ends are then
                        // converted with toInt. With dao set, the upper end is excluded: 1..3 runs
                        // 1, 2 and 3, and with dao it runs 1 and 2.
                        if(left is Int || right is Int) {
                            if(forNode.dao) {
                                for (i in (left as Number).toInt() until (right as Number).toInt()){
                                    runLoopBody(forNode.stat!!,JianLei2(obj,forNode.stat!!,i))
                                }
                            } else {
                                for (i in (left as Number).toInt()..(right as Number).toInt()){
                                    runLoopBody(forNode.stat!!,JianLei2(obj,forNode.stat!!,i))
                                }
                            }
                        } else throw ParserException.create("循环条件需为整数  如：循环(1 .. 5){it:}",forNode)
                    }
                } catch (e: BreakException) {

                }
                // A loop yields true whether it completes or ends early through a break.
                return true
            }
            12 -> {
                // Every loop body runs through runLoopBody, which swallows only continue. This
                // exception therefore ends the whole loop.
                throw BreakException()
            }
            13 -> {
                // BreakException(true) is caught by runLoopBody when its isContinue is set, which
                // ends only the current iteration.
                throw BreakException(true)
            }
            11 -> {                //返回
                val rt = node as ReturnNode
                // A return without a value yields false. The exception passes through if, when and
                // loop bodies and is caught by the runBlock of the function, event or code.
                val result: Any = if (rt.node != null) evalNode(
                    rt.node!!,
                    obj
                ) else false
                throw ReturnException(result)
            }
            // Node types with these ordinals evaluate to an empty string.
            4, 30, 31 -> return ""
            9 -> { //fuzhi left right
                //验证左边
                val fuzhiNode = node as FuzhiNode
                val set = fuzhiNode.left!!
                // An indexed target such as a[i] = v evaluates the container first, then the
                // index, then the value.
                if(set.nodeType() == ENode.obj1) { //对象
                    val obNode = set as Obj1Node
                    //赋值数组
                    val left = evalNode(obNode.left,obj)
                    val right = evalNode(obNode.right,obj)
                    val result = evalNode(fuzhiNode.right!!,obj)//结果
                    if(left is ARR) {
                        if(right is Number) {
                            val index = right.toInt()
                            // An index in range replaces the element. Any other number, negative
                            // included, appends the value: on a three-element ARR, a[5] = v adds v
                            // at index 3. A fractional index is truncated by toInt.
                            if(index >= 0 && index < left.size)
                                left[index] = result
                            else left.add(result)

                        } else {
                            throw ParserException.create("对象不匹配，需要整数，而你输入 ${obNode.left}[${right.javaClass.name}]",node)
                        }
                    } else if(left is EON) {
                        // For an EON, the key is the text of the index value, so the number 1 and
                        // the string "1" use the same key.
                        left.put(right.toString(),result)
                    } else {
                        throw ParserException.create("对象并非数组或表项(键对值/数据) ${obNode.left} ，你的对象 ${left.javaClass.name}",node)
                    }

                }
                else {
                    // The value is evaluated inside the callback, after the target is resolved. A
                    // target that is neither a scope nor a JianObject is silently not assigned.
                    assignTo(set,obj){ data, v ->
                        val value = evalNode(fuzhiNode.right!!, obj)
                        when(data) {
                            is JianLeiApi -> data.setVar(v, value)
                            is JianObject -> data.setPar(v, value)
                        }
                    }
                }
                return true
            }
            21 -> {
                val isNode = node as IFXIS
                val left  = evalNode(isNode.left,obj)
                val right = evalNode(isNode.right,obj)
                // Compares the fully qualified runtime class names of both values, so 1 and 2
                // match, while 1 and 1.0 do not. IS decides whether the test is "is" or "is not".
                val match = left::class.java.name == right::class.java.name
                return if(isNode.IS) match else !match
            }

            22 -> {
                val xxn = node as IFXOR
                // Kotlin's || and && short-circuit, so the right operand is not evaluated when the
                // left already decides. Both sides go through toBoolean.
                return if(xxn.OR) {
                    toBoolean(evalNode(xxn.left,obj)) || toBoolean(evalNode(xxn.right,obj))
                } else {
                    toBoolean(evalNode(xxn.left,obj)) && toBoolean(evalNode(xxn.right,obj))
                }
            }
            20 -> {
                val ifx = node as IFX
                if(ifx.left != null) {
                    val left = evalNode(ifx.left!!,obj)
                    if(ifx.right != null) { //两边值
                        val right = evalNode(ifx.right!!,obj)
                        when (ifx.ysf) { //运算符号
                            "==" -> return left == right
                            "!=" -> return left != right
                            "!==" -> return left != right
                            else -> {}
                        }
                        // Two numbers are compared as doubles, so 2 < 2.5 works across Int and
                        // Double.
                        if(left is Number && right is Number) {
                            when(ifx.ysf) {
                                "<" -> return left.toDouble() < right.toDouble()
                                ">" -> return left.toDouble() > right.toDouble()
                                "<=" -> return left.toDouble() <= right.toDouble()
                                ">=" -> return left.toDouble() >= right.toDouble()
                                else -> {
                                    // An unknown operator is only logged. The branch then falls
                                    // through to return false.
                                    ScriptUtils.logValues("ifx 未知关键词 ${ifx.ysf}")
                                }
                            }
                        } else {
                            // Non-numeric operands are ordered by the length of their text. "abc"
                            // > "z" is true, and "10" < 9 compares lengths 2 and 1.
                            val leftT  = left.toString().length
                            val rightT = right.toString().length

                            when(ifx.ysf) {
                                "<" -> return leftT < rightT
                                ">" -> return leftT > rightT
                                "<=" -> return leftT <= rightT
                                ">=" -> return leftT >= rightT
                                else -> {
                                    ScriptUtils.logValues("ifx 未知关键词x ${ifx.ysf}")
                                }

                            }
                        }
                    } else {       //单值 取反
                        // With a single operand, a Boolean is used as is, and any other value
                        // counts as true unless it is NULL. The "!" operator inverts the result.
                        val value = if(left is Boolean) left else left !is NULL
                        return if(ifx.ysf == "!") !value else value
                    }
                }
                return false
            }
            23 -> { //自身操作符号
                val vars = node as VARSELF
                val valueRef = Ref.ObjectRef<Any?>()
                // Resolves the target through assignTo and reads its current value with
                // evalMember. The branch returns that value and writes nothing back.
                assignTo(vars.target!!,obj) { data, v ->
                    valueRef.element = evalMember(data, VarNode(v, vars.position), obj)
                }
                return valueRef.element!!
            }
            // A braced block runs in a child scope. Because that scope is a JianLei2, its function
            // and event declarations are not hoisted.
            10 -> return runBlock(node as J2Node,JianLei2(obj))   //代码块
            32 -> {
                val e3Node = node as E3Node
                // Embedded code is parsed and run in a child scope without a logger. A failure
                // comes back as a "失败" string instead of an exception.
                return runCode(e3Node.value, JianLei2(obj),null)
            }
            33 -> {
                val js = node as JsNode
                // Evaluates the node's text with a new JsFactory bound to the current scope.
                return JsFactory("", obj, "").evaluate(js.value)
            }
            34 -> {
                val layoutNode = node as LayoutNode
                val parser = Parser2()
                // The layout text is parsed with the node's position as the offset, so errors
                // point into the enclosing source.
                return buildView(parser.parseLayoutText(node.position,layoutNode.code), obj)
            }
            35 -> return Unit
            28 -> {
                val n = node as NumNode
                return n.value
            }               //数字
            27 -> {
                val n = node as StrNode
                return n.value
            }          //文本
            29 -> {
                val n = node as BooleanNode
                return n.value
            }          //逻辑
            25 -> { //布局
                val lay = node as LAYOUT
                return buildView(lay, obj)
            }
            37 -> {
                // Elements and map values are evaluated left to right into new ARR and EON
                // containers. Later literals cannot change these values.
                val objects = ARR()
                (node as ARRNode).datas.forEach {
                    objects.add(evalNode(it,obj))
                }
                return objects
            }
            38 -> {
                val objects = EON()
                (node as EONNode).datas.forEach { e ->
                    objects.put(e.key,evalNode(e.value!!,obj))
                }
                return objects
            }
            14 -> {//对象取值
                val obj1 = node as Obj1Node
                val left = evalNode(obj1.left,obj)
                val right = evalNode(obj1.right,obj)
                when(left) {
                    is ARR -> {
                        // An ARR can only be indexed with an Int. An out-of-range index becomes a
                        // ParserException that reports the index and the array length.
                        if(right !is Int) throw ParserException.create("这种取法只可以取数组 如 [1,2,3][0]  == 1",node)
                        else {
                            try {
                                return left.get(right)!!
                            } catch (e:IndexOutOfBoundsException) {
                                val count = left.size
                                throw ParserException.create("超出成员数，欲取位置$right 数组长度$count",node)
                            }
                        }
                    }
                    is EON -> {
                        // A missing or null key gives NULL() instead of an error. The !! fails
                        // inside the try, and the catch handles it.
                        return try {
                            left.get(right.toString())!!
                        } catch (e:Exception) {
                            NULL()
                        }
                    }
                    else -> {
                        throw ParserException.create("这种取法只可以取数组 如 [1,2,3][0]  == 1。但你对象是 ${obj1.left.nodeType()}(${left.javaClass})[${obj1.right.nodeType()}(${right.javaClass})]",node)
                    }
                }
            }
            15 -> {          //取值方法 对象(.obj2)
                val ob = node as Obj2Node
                try {
                    return evalMember(
                        evalNode(ob.left, obj),
                        ob.right,
                        obj
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Any failure while reading a member is re-raised as a ParserException at this
                    // node, using the original message when it has one.
                    throw ParserException.create(e.message ?: "取对象失败",node)
                }
            }
            //四则运算
            16 -> {
                val suanNode = node as SuanNode
                val left = evalNode(suanNode.left!!,obj)
                val right = evalNode(suanNode.right!!,obj)
                // Two numbers dispatch to the typed helpers, so the result follows the left
                // operand's type.
                if(left is Number && right is Number) {
                    when(suanNode.ysf) {
                        "+" -> return add3(left,right)
                        "-" -> return subtract(left,right)
                        "*" -> return multiply(left,right)
                        "/" -> return divide(left,right)
                        "%" -> return remainder(left,right)
                    }
                    throw ParserException.create("这是什么运算符号？ ${suanNode.ysf} ",node)
                }
                // When either side is not a number, "+" joins the values as text: "a" + 1 gives
                // "a1". Every other operator on non-numbers is an error.
                if(suanNode.ysf == "+") { //文本相加
                    return "$left$right"
                }
                throw ParserException.create("运算类型有误，请确保运算值为数字 "+
                        "${suanNode.left}(${left::class.java}) ${suanNode.ysf}" +
                        " ${suanNode.right}(${right::class.java})",node)
            }                //运算
            3 -> {                 //引用
                val import = node as IMPORT
                obj.addImport(import.name, import.path)
                return Unit
            }

            else -> {
                ScriptUtils.logValues("无效操作", node.nodeType(),node::class.java)
                throw ParserException.create("解析错误",node)
            }
        }
    }

    /**
     * 核心 取值操作
     */
    @Throws(ParserException::class, ReturnException::class)
    fun evalMember(left: Any, right: Node, obj: JianLeiApi): Any {
        // The right side of a dot is resolved against left. A call invokes a function on left, and
        // a nested member is resolved inside-out.
        var result: Any? = null
        when(right.nodeType()) {
            ENode.gfun -> {
                result = callGFun(left,right as GFunNode,obj)
            }
            ENode.obj2 -> {   //取值
                // For a nested chain such as x.(a.b), a is read from left first, and b is then
                // read from that result.
                result = evalMember(evalMember(left,(right as Obj2Node).left, obj), right.right, obj)
            }
            ENode.gvar -> { //VarNode
                val key = (right as VarNode).name
                when(left) {
                    is JianLeiApi -> result = left.getVar(key)
                    is JianObject -> result = left.getPar(key,obj)
                }
                // A member counts as undefined when the lookup returns null, or when left is
                // neither a scope nor a JianObject.
                if(result == null) throw ParserException("未定义变量 $key  【${left.javaClass}】",0)
            }
            else -> {
                ScriptUtils.logValues("pObj2 未知类型",right.nodeType())
            }
        }
        return result!!
    }

    /**
     * DATA right CHD
     */
    @Throws(ParserException::class, ReturnException::class)
    fun callGFun(left: Any,node: GFunNode, variable:JianLeiApi):Any {
        val pars = arrayListOf<Any?>()
        // When the first argument is a named entry, every named entry goes into one EON with its
        // value node left unevaluated. Other arguments in the call are dropped. The callee
        // receives that EON as its only argument.
        if(node.pars.count() >= 1 && node.pars[0] is EONJNode) {
            val p = EON()
            node.pars.forEach {
                if(it !is EONJNode) return@forEach
                p.put(
                    it.name,
                    it.value!!
                )
            }
            pars.add(p)
        }
        else
            node.pars.forEach {
                // Code-block arguments are passed as unevaluated J2Node values, so the callee
                // decides when to run them. All other arguments are evaluated in the caller's
                // scope.
                if(it.nodeType() == ENode.j2)
                    pars.add(it)
                else
                    pars.add(evalNode(it,variable))
            }
        return callFunction(left,variable,node.name,pars,node.position)
    }

    /***
     * 用于简化 类型转换
     */
    fun toInt(obj: Any?): Int {
        when(obj) {
            is NumNode -> return toInt(obj.value)
            is StrNode -> return toInt(obj.value)
            is String -> {
                if (obj.contains(".")) {
                    return toDouble(obj).toInt()
                }
                return try {
                    obj.toInt()
                } catch (e:Exception) { 0 }
            }
            is Double -> return obj.toInt()
            is Float -> return obj.toInt()
            is Long -> return obj.toInt()
            is Int -> return obj
        }
        // Any type not listed, null included, converts to 0.
        return 0
    }

    fun toDouble(obj: Any?): Double {
        when(obj) {
            is String -> {
                // Only the first two dot-separated parts are kept, so "1.2.3" parses as "1.2" and
                // gives 1.2. A string without a dot is parsed directly.
                val parts = obj.split(".")
                if (parts.size == 1) return obj.toDouble()
                else if (parts.size >= 2) {
                    return try {
                        "${parts[0]}.${parts[1]}".toDouble()
                    } catch (e:Exception) {
                        0.0
                    }
                }
            }
            is Int -> return obj.toDouble()
            is Long -> return obj.toDouble()
            is Float -> return obj.toDouble()
            is Double -> return obj
        }
        // Types other than String, Int, Long, Float and Double give 0.0.
        return 0.0
    }


    /**
     * Wraps a runtime value back into a literal node. ARR is converted element by element, and any
     * unlisted type becomes a text node from its toString().
     */
    fun toNode(assign:Any):Node {
        when(assign) {
            is Node -> {
                return assign
            }
            is Number -> return NumNode(assign)
            is String -> return StrNode(assign)
            is Boolean -> return BooleanNode(assign)
            is EON -> return EONNode(assign)
            is ARR -> {
                val nodes = ARRNode()
                assign.forEach {
                    nodes.put(toNode(it))
                }
                return nodes
            }
        }
        return StrNode(assign.toString())
    }

    /** Top of a CIDR range within one octet: the bits below the prefix are set. */
    fun maskValue(value: Int, prefixBits: Int): Int = value or (255 ushr prefixBits)
}
