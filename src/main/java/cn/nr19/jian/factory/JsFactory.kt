/*
 * Exposes a host object to Rhino JavaScript through a generated prelude and then runs scripts
 * against it. At construction, getAllFunctions uses reflection to list every method marked with
 * JsExport and writes one JS wrapper per method; the cryptojs text is appended, and the result is
 * kept in allFunctions. Each evaluate or run2 call puts that prelude in front of the caller's
 * script and evaluates it in a new Rhino scope, with this object bound as javaContext and its
 * class loader as javaLoader. Most exported methods pass a command name to lei.pJianSystemFun and
 * turn the reply into a String or a Boolean.
 */
package cn.nr19.jian.factory

import app.renroto.JianEval
import app.renroto.ScriptUtils
import app.renroto.SelectorEngine
import cn.nr19.jian.exception.E2ParserException
import cn.nr19.jian.exception.JSParserException
import cn.nr19.jian.exception.ParserException
import cn.nr19.jian.`object`.JianLei2
import cn.nr19.jian.`object`.JianLeiApi
import cn.nr19.jian.token.E2Node
import cn.nr19.jian.token.E3Node
import cn.nr19.jian.token.JsNode
import cn.nr19.jian.token.Node

import java.io.Serializable
import java.lang.reflect.Method


import org.json.JSONArray
import org.mozilla.javascript.Context
import org.mozilla.javascript.NativeJavaObject
import org.mozilla.javascript.ScriptableObject

/**
 * s is stored as CODE and handed back to scripts by getCode; lei serves every host call; cryptojs
 * is placed verbatim after the generated wrappers.
 */
class JsFactory(s: String, lei: JianLeiApi, cryptojs: String) : Serializable {

    val CODE= s

    val lei: JianLeiApi= lei;

    val cryptojs: String = cryptojs;

    /**
     * Built once in init and then reused unchanged by every run2 call.
     */
    private var allFunctions: String= "";

    /**
     * Supplies the class loader that is bound as javaLoader and the source name that Rhino reports
     * in script errors.
     */
    private val clazz: Class<*> = JsFactory::class.java

    init {
        // The format call only fills the single %s in the ScriptAPI line with this class's name;
        // cryptojs is concatenated after formatting, so any percent signs in it are never read as
        // format specifiers.
        allFunctions= String.format(getAllFunctions(), JsFactory::class.java.name) + "\n\n" + cryptojs
    }

    /**
     * 导出本对象的所有方法，用于生成JS的方法
     * 仅生成带 @JsExport 注释的方法
     * @return 生成的所有JS方法的代码
     */
    private fun getAllFunctions(): String {

        // At run time, javaLoader loads this class so that each wrapper can look up its Method
        // object through ScriptAPI.getMethod.
        var js = " var ScriptAPI = java.lang.Class.forName(\"%s\", true, javaLoader);\n"

        // declaredMethods has no guaranteed order, so wrapper order can vary; only methods with
        // the annotation produce JS, and getMethod can only find the public ones.
        for (method: Method in JsFactory::class.java.declaredMethods) {
            var annotation:JsExport? = method.getAnnotation(JsExport::class.java)

            if (annotation!=null) {
                var mn= method.name;
                var pas= method.parameterTypes
                var pasTypeStr: String= "";
                var pasNameStr: String= "";
                var pasNameInvoke= "";
                if (pas.size>0) {
                    // Java parameter names are not used; for writeStr(String,String) this gives
                    // ",[java.lang.String,java.lang.String]" and the JS signature "param0,param1",
                    // so the wrapper calls method_writeStr.invoke(javaContext,param0,param1).
                    pasTypeStr= String.format(",[%s]", Array(pas.size, {pas[it].name}).joinToString(","));
                    pasNameStr= Array(pas.size, {"param" + it}).joinToString(",");
                    pasNameInvoke= ","+(pasNameStr);
                }


                var returnTypeStr: String="";
                // For Kotlin functions that return Unit, the JVM return type is void; only the
                // default branch below reads returnTypeStr.
                if (method.returnType.simpleName!="void") {
                    returnTypeStr="return";
                }

                js = js +
                        String.format(
                                " var method_%s = ScriptAPI.getMethod(\"%s\"%s);\n",
                                mn, mn, pasTypeStr
                        );


                // Code 1 forces a JS string with + ''; code 2 runs JSON.parse on the returned
                // text; code 3 is true only when the text is exactly 'true'; code 4 returns the
                // Java value unconverted; any other code returns the raw value when the method is
                // non-void.
                js=js + when(annotation.returnType) {
                    1-> String.format(
                            " function %s(%s){var retStr = method_%s.invoke(javaContext%s);return retStr + '';}",
                            mn, pasNameStr, mn, pasNameInvoke
                    )
                    2-> String.format(
                            " function %s(%s){var retStr = method_%s.invoke(javaContext%s);return JSON.parse(retStr);}",
                            mn, pasNameStr, mn, pasNameInvoke
                    )
                    3-> String.format(
                            " function %s(%s){var retStr = method_%s.invoke(javaContext%s);return retStr + '' == 'true';}",
                            mn, pasNameStr, mn, pasNameInvoke
                    )
                    4-> String.format(
                            " function %s(%s){return method_%s.invoke(javaContext%s);}",
                            mn, pasNameStr, mn, pasNameInvoke
                    )
                    else-> String.format(
                            " function %s(%s){%s method_%s.invoke(javaContext%s);}",
                            mn, pasNameStr, returnTypeStr, mn, pasNameInvoke
                    )
                }

            }
        }
        // A string argument is wrapped as {'url':obj} and sent through again, so request('x')
        // reaches m_request('{"url":"x"}'); m_request is code 2, so the caller gets back a parsed
        // JSON value.
        js=js +
                " \n function request(obj){if(typeof(obj) == \"string\") {return request({'url':obj})}else{return m_request(JSON.stringify(obj))}}"
        // Chinese-named alias that forwards to the open wrapper.
        js=js + "\n function 打开(url){return open(url)};"
        // Alias for the e3 wrapper.
        js=js + "\n function evalE3(str){return e3(str)};"

        return js;
    }

    @JsExport(1)
    fun readStr(fileName: String): String {
        // Any reply that is not a String, null included, becomes "".
        val obj: Any? = lei.pJianSystemFun("读文件", fileName);
        if (obj is String) {
            return obj;
        }
        return "";
    }

    @JsExport(1)
    fun readCache(key: String): String {
        val obj: Any? = lei.pJianSystemFun("读缓存", key);
        if (obj is String) {
            return obj;
        }
        return "";
    }

    @JsExport(1)
    @Throws(Exception::class)
    fun e3(str: String): String {
        try {
            // Runs the code through JianEval with a fresh JianLei2 built around lei; every failure
            // is rethrown wrapped in Exception, so it reaches the calling script as a Java error.
            val obj= JianEval.runCode(str, JianLei2(lei), null)
            return obj.toString()
        }catch (e: Exception) {
            throw Exception(e);
        }
    }

    @JsExport(3)
    fun writeStr(fileName: String, content: String): Boolean {
        val obj: Any? = lei.pJianSystemFun("写文件", fileName, content);

        // Numbers are compared by their text, so 0 gives false, but 0.0 gives "0.0", which is not
        // "0", so it gives true; an empty String gives false, and any other non-null reply gives
        // true.
        if (obj is Number) {
            return obj.toString()!="0";
        }else if (obj is String) {
            return obj.length>0;
        }else if (obj is Boolean) {
            return obj;
        }

        return obj!=null
    }

    @JsExport
    fun alert(value: String) {
        lei.pJianSystemFun("信息框", value);
    }

    /**
     * Delegates through JZ to m_request, so its result is whatever m_request returns for the same
     * argument.
     */
    @JsExport(2)
    fun 加载(obj: String): String? {
        return JZ(obj);
    }

    @JsExport
    @Throws(Exception::class)
    fun 报错(msg: String) {
        BC(msg);
    }

    @JsExport(2)
    fun JZ(obj: String): String {
        return m_request(obj);
    }

    @JsExport(1)
    @Throws(E2ParserException::class)
    fun E2(code: String, rule: String): String {
        return e2Rex(code, rule);
    }

    @JsExport(1)
    fun getHttp(obj: String): String {
        // Node subtypes are checked before the general Node case, so E3Node, JsNode and E2Node
        // supply their value field and not toString.
        val value: Any? = lei.pJianSystemFun("读源码2JSON2", obj);
        if (value is String) {
            return value;
        }else if (value is Number) {
            return value.toString();
        }else if (value is E3Node) {
            return value.value;
        }else if (value is JsNode) {
            return value.value;
        }else if (value is E2Node) {
            return value.value;
        }else if (value is Node) {
            return value.toString();
        }else {
            return "";
        }
    }

    @JsExport(1)
    fun getVar(sign: String): String {
        val value: Any? = lei.getVar(sign);
        // An unset variable, or a null one, becomes "" instead of "null".
        return value?.toString()?:""
    }

    @JsExport(3)
    fun downloadStr(fileName: String, content: String): Boolean {
        val obj: Any? = lei.pJianSystemFun("下载", fileName, content);

        if (obj is Number) {
            return obj.toString()!="0"
        }else if (obj is String) {
            return obj.length>0
        }else if (obj is Boolean) {
            return obj;
        }

        return obj!=null
    }

    @JsExport(3)
    fun writeNetFile(saveName: String, obj: String): Boolean {
        m_request(obj);
        // The request result for obj is passed as the content of "写文件2"; the reply is then turned
        // into a Boolean under the same rules as writeStr.
        val resObj: Any? = lei.pJianSystemFun("写文件2", saveName, m_request(obj));

        if (resObj is Number) {
            return resObj.toString()!="0";
        }else if (resObj is String) {
            return resObj.length>0;
        }else if (resObj is Boolean) {
            return resObj;
        }

        return resObj!=null
    }

    @JsExport
    fun putVar(sign: String, value: String) {
        lei.createVar(sign, value);
    }

    /**
     * The annotation uses the default code 0 and the JVM return type is boolean, not void, so the
     * wrapper returns the Java Boolean unconverted instead of comparing text.
     */
    @JsExport
    fun writeCahce(key: String, content: String): Boolean {
        val obj: Any? = lei.pJianSystemFun("写缓存", key, content);

        if (obj is Number) {
            return obj.toString()!="0"
        }else if (obj is String) {
            return obj.length>0
        }else if (obj is Boolean) {
            return obj;
        }

        return obj!=null
    }

    /**
     * 报错某个错误
     * @param msg : String 错误提示
     * */
    @JsExport
    @Throws(Exception::class)
    fun BC(msg: String) {
        // The thrown message reaches JS through Method.invoke; if the script does not catch it,
        // run2 wraps it in a JSParserException that also holds the script text.
        throw Exception("执行JS时发生错误 "+msg)
    }

    @JsExport(1)
    @Throws(E2ParserException::class)
    fun e2Rex(code: String, rule: String): String {
        return e2(code, rule);
    }

    @JsExport(2)
    @Throws(E2ParserException::class)
    fun e2Arr(code: String, rule: String): String {
        // A null list gives "", and the JS wrapper passes it to JSON.parse; a list of a and b
        // gives the text ["a","b"].
        val arr: List<String>? = SelectorEngine.evaluate(lei, code, rule);
        if (arr!=null) {
            val jarr: JSONArray = JSONArray();
            for (item: String in arr) {
                jarr.put(item);
            }
            return jarr.toString();
        }
        return ""
    }

    @JsExport(1)
    @Throws(E2ParserException::class)
    fun e2(code: String, rule: String): String {
        // Returns only the first selector match, while e2Arr returns all of them as a JSON array.
        return SelectorEngine.evaluateFirst(lei, code, rule);
    }

    @JsExport(1)
    fun get0(url: String): String {
        // Same reply conversion as getHttp, but uses the "读源码2JSOUP" command.
        val value: Any? = lei.pJianSystemFun("读源码2JSOUP", url);
        var retStr: String? = null;
        if (value is String) {
            retStr= value;
        }else if (value is Number) {
            retStr= value.toString();
        }else if (value is E3Node) {
            retStr= value.value;
        }else if (value is JsNode) {
            retStr= value.value;
        }else if (value is E2Node) {
            retStr= value.value;
        }else if (value is Node) {
            retStr= value.toString();
        }
        return retStr?:""
    }

    @JsExport(1)
    fun getWebStr(url: String): String {
        // Sends the same "读源码" command as get1 and converts the reply in the same way.
        val value: Any? = lei.pJianSystemFun("读源码", url);
        var retStr: String? = null;
        if (value is String) {
            retStr= value;
        }else if (value is Number) {
            retStr= value.toString();
        }else if (value is E3Node) {
            retStr= value.value;
        }else if (value is JsNode) {
            retStr= value.value;
        }else if (value is E2Node) {
            retStr= value.value;
        }else if (value is Node) {
            retStr= value.toString();
        }

        return retStr?:""
    }

    @JsExport(1)
    fun get1(url: String): String {
        val value: Any? = lei.pJianSystemFun("读源码", url);
        var retStr: String? = null;
        if (value is String) {
            retStr= value;
        }else if (value is Number) {
            retStr= value.toString();
        }else if (value is E3Node) {
            retStr= value.value;
        }else if (value is JsNode) {
            retStr= value.value;
        }else if (value is E2Node) {
            retStr= value.value;
        }else if (value is Node) {
            retStr= value.toString();
        }
        return retStr?:""
    }

    @JsExport(3)
    fun open(url: String): Boolean {
        val obj: Any? = lei.pJianSystemFun("打开", url);
        if (obj is Number) {
            return obj.toString()!="0";
        }else if (obj is String) {
            return obj.length>0;
        }else if (obj is Boolean) {
            return obj;
        }

        return obj!=null
    }

    @JsExport(2)
    fun m_request(str: String): String {
        // Every request helper ends here: request, JZ, 加载 and writeNetFile all call into this
        // method.
        val value: Any? = lei.pJianSystemFun("读源码2JSON", str);
        var retStr: String?= null;
        if (value is String) {
            retStr= value;
        }else if (value is Number) {
            retStr= value.toString();
        }else if (value is E3Node) {
            retStr= value.value;
        }else if (value is JsNode) {
            retStr= value.value;
        }else if (value is E2Node) {
            retStr= value.value;
        }else if (value is Node) {
            retStr= value.toString();
        }

        return retStr?:""
    }
    @JsExport(1)
    fun getCode(): String {
        // Hands back the constructor's s argument unchanged.
        return CODE;
    }

    fun evaluate(js: String): String {
        try {
            return run2(js);
        }catch (e: ParserException) {
            throw e;
        }catch (e: Exception) {
            ScriptUtils.logValues("a----------------------------------------------");
            e.printStackTrace();
            ScriptUtils.logValues("b----------------------------------------------");

            throw JSParserException(e.toString()+" :\n\n "+js);
        }
    }

    @Throws(JSParserException::class)
    fun run2(js: String): String {
        // trimIndent acts on the combined text, so it trims the prelude together with the user
        // script.
        val script: String= (allFunctions+"\n\n "+js).trimIndent();

        try {
            // Each call enters its own Context; the finally block calls exit, so the thread's
            // Context is released on both success and failure.
            val context: Context = Context.enter();
            // Level -1 makes Rhino interpret the script instead of generating Java bytecode; 200
            // is Rhino's ES6 language level.
            context.optimizationLevel = -1;
            context.languageVersion = 200;

            // A new scope on every run means globals set by one script do not carry over into the
            // next.
            val scope: ScriptableObject= context.initStandardObjects();

            // Both bindings must be set before evaluation, because the prelude's first line reads
            // javaLoader and every wrapper passes javaContext to invoke.
            ScriptableObject.putProperty(scope, "javaContext", Context.javaToJS(this, scope));
            ScriptableObject.putProperty(scope, "javaLoader", Context.javaToJS(clazz.classLoader, scope));
            val result: Any? = context.evaluateString(scope, script, clazz.simpleName, 1, null);
            // Wrapped Java values are unwrapped before toString; a null result turns into the text
            // "null".
            return (if (result is NativeJavaObject) result.unwrap() else result).toString();
        }catch (e: Exception) {
            e.printStackTrace();
            throw JSParserException(e.toString()+" :\n\n "+js);
        }finally {
            Context.exit();
        }
    }

    /**
     * returnType：1 字符串，2 JSON对象，3 布尔值，4 原值，其他按方法返回值处理
     */
    @Retention(AnnotationRetention.RUNTIME)
    @Target(AnnotationTarget.FUNCTION)
    annotation class JsExport(val returnType: Int=0)
}
