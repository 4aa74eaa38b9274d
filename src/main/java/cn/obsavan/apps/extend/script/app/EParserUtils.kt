/*
 * Resolves script function calls for the script runtime. gFun tries, in order: folding key/value
 * arguments into one EONObj, functions defined in data.funs, parameterless view and container
 * constructors, built-in names such as output, dialogs, network fetch and page opening, imports,
 * one-argument conversions, file writing, and finally ERunManager.runner. The helpers below serve
 * those branches. runBlock runs a parsed block in a child context. fetchNetwork blocks on a
 * request. newDialog builds dialogs on an activity. The list and input dialogs pass the user's
 * picks to callbacks.
 */
package cn.obsavan.apps.extend.script.app

import android.view.View
import androidx.core.view.j0_2
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.data.AppData
import cn.obsavan.apps.extend.eon.eonobj.EONArray
import cn.obsavan.apps.extend.eon.eonobj.EONObj
import cn.obsavan.apps.extend.ev.E3V
import cn.obsavan.apps.extend.mk.MKV
import cn.obsavan.apps.extend.mk._theme.menu.QvMenu
import cn.obsavan.apps.extend.utils.NetLogCallback
import cn.obsavan.apps.extend.utils.QvUtils
import cn.obsavan.extend.item.NetItem
import cn.obsavan.apps.luyou.net.NetCallback
import cn.obsavan.apps.luyou.net.NetUtils
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.StringUtils
import cn.obsavan.toolutils.utils.toDoubleValue
import app.files.CommonUtils
import cn.obsavan.utils.FileUtils
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FileIOUtils
import com.google.android.material.card.MaterialCardView
import okhttp3.u_2
import param.EParam
import parser.ScriptParser
import java.io.File
import java.math.BigInteger
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Holds no state of its own; its methods work on the ERunContext, call info and values passed in,
 * plus app-wide objects such as App, ERunManager and DiaUtils.
 */
object EParserUtils {

    /**
     * Returns the call's result, or Unit or an empty string when there is none. Any
     * non-E3Exception raised inside is printed, toasted and rethrown as an E3Exception with the
     * not-found message. This includes an index error from a branch that reads f.pars[0] on an
     * empty list, so script code sees only E3Exception for ordinary failures.
     */
    fun gFun(data: ERunContext, f: ECallInfo): Any {
        try {
            // 1. 单个参数是 EParam 是键值对的 构造一个 EONObj 递归调用
            if (f.pars.size >= 1 && f.pars[0] is EParam) {
                // Every EParam argument is copied into one EONObj, and any non-EParam arguments
                // are dropped. The call is then re-dispatched with that object as its only
                // argument, so name(a=1, b=2) becomes name({a:1, b:2}). The recursion ends because
                // the new argument is an EONObj, not an EParam.
                val netItem = EONObj()
                for (par in f.pars) {
                    if (par is EParam) {
                        netItem.put(par.key, par.value)
                    }
                }
                val nCall = ECallInfo()
                nCall.name = f.name
                nCall.pars.add(netItem)

                return gFun(data, nCall)
            }

            // 2. 优先检测自定义功能
            for (item in data.funs) {
                // A defined function matches only when both name and argument count agree. A
                // same-named function with a different count is skipped and the search continues,
                // so functions can share a name if their arity differs.
                if (item.name == f.name){
                    if(item.pars.size == f.pars.size) {
                        val pars = ArrayList<EParam>()
                        for (i in 0 until item.pars.size) {
                            // item.pars holds parameter names, cast to String, and each is paired
                            // by position with the argument value: f(a,b) called as f(1,2) binds
                            // a=1 and b=2.
                            val key: String = item.pars[i] as String
                            val value: Any = f.pars[i]
                            pars.add(EParam(key, value))
                        }
                        // The block must be non-null; the body runs in a child context at the
                        // caller's x and y.
                        return runBlock(data, data.x, data.y, item.block!!, *pars.toTypedArray())
                    }
                }
            }

            // 3. 大部分功能交给 ERunManager 来获取结果
            if(f.pars.isEmpty()){
                // 3.1 创建界面
                val activity = ActivityUtils.getTopActivity()
                // With no arguments the name is first tried as a view constructor on the top
                // activity. The two container names are checked only if no view is made, and any
                // other name falls through.
                val v = ERunManager.createEvView(activity, f.name)
                if (v != null) {
                    return v
                }

                if (f.name == "键对值") {
                    return EONObj()
                } else if (f.name == "数组") {
                    return EONArray()
                }
            }

            // 4. 显示对话框
            // 4.1 输出
            when (f.name) {
                "log" -> return ""
                "输出", "调试输出" -> {
                    // Each argument is prefixed with a comma and the first character is then cut,
                    // so (1, "a") becomes "1,a" and no arguments give an empty string.
                    var text = ""
                    for (datum in f.pars) {
                        text = text + "," + datum
                    }
                    if (text.isNotEmpty()) {
                        text = text.substring(1)
                    }
                    // The text goes both to the app log and to the context's log list at level 1.
                    App.log("调试输出", text)
                    ScriptRunner.addLog(data.logs, 1, text)
                    return Unit
                }
                "输出变量" -> {
                    // Shows the string form of the whole variable map in a message dialog.
                    val s1: String = data.vars.toString()
                    DiaUtils.showMessage(s1)

                    return ""
                }
                "信息框" -> {
                    // Same comma join as 输出, but shown in a message dialog.
                    var text = ""
                    for (datum in f.pars) {
                        text = text + "," + datum
                    }
                    if (text.isNotEmpty()) {
                        text = text.substring(1)
                    }
                    DiaUtils.showMessage(text)

                    return ""
                }
                "监听" -> {
                    // Registration happens only for exactly two arguments, a String name and an
                    // EventFn. The name is written onto the EventFn itself before it is added; any
                    // other shape just returns Unit.
                    if (f.pars.size == 2) {
                        if (f.pars[0] is String && f.pars[1] is EventFn) {
                            val event = f.pars[1] as EventFn
                            event.name = f.pars[0].toString()
                            data.addListener(event)
                        }
                    }
                    return Unit
                }
                "输出提示", "提示框",  "提示对话框" -> {
                    // Same comma join, shown as a toast.
                    var exp = ""
                    for (p in f.pars){
                        exp += ",$p"
                    }
                    if (exp.isNotEmpty()) {
                        exp = exp.substring(1)
                    }
                    App.toast(exp)
                    return ""
                }
                "dismiss", "关闭窗口", "关闭对话框" -> {
                    data.task.dismissDialogs()
                    return Unit
                }
                "thread", "子进程" -> {
                    // The block runs on a background thread and the call returns Unit at once
                    // without waiting. If the first argument is not an EventFn, this branch ends
                    // and dispatch continues to the later checks.
                    if (f.pars[0] is EventFn) {
                        App.runOnNormalThread {
                            runBlock(data, data.x, data.y, (f.pars[0] as EventFn).block!!)
                        }
                        return Unit
                    }
                }
                "读取视图" -> try {
                    // The first argument is the view path; a non-String leaves it empty. An
                    // optional second String becomes the view's 标识 parameter, and a non-String
                    // second argument is rejected.
                    var fun2 = ""
                    if (f.pars[0] is String) {
                        fun2 = f.pars[0] as String
                    }
                    var p = ""
                    if (f.pars.size == 2) {
                        if (f.pars[1] is String) {
                            p = f.pars[1].toString()
                        } else {
                            throw E3Exception(-1, "无效的功能引用 " + f.name)
                        }
                    }
                    // The path is resolved and the view loaded in a new ERunContext built from the
                    // caller's context. An empty resolved path stops loading.
                    val data2 = ERunContext(data)
                    val f2 = data2.resolvePath(fun2)
                    if (f2.isEmpty()) {
                        throw E3Exception(-1, "文件不存在 $f2")
                    }
                    val scr = ScriptRunner(data2)
                    // The result is cast to View; a failure here is caught below and reported as a
                    // read failure that lists the arguments.
                    val view = scr.loadView(f2) as View

                    if(view is E3V){
                        view.setPar("标识", p)
                    }

                    return view
                } catch (e: E3Exception) {
                    // An E3Exception passes through unchanged so its specific message is kept;
                    // only other exceptions are rewrapped.
                    throw e
                } catch (e: Exception) {
                    e.printStackTrace()
                    throw E3Exception(-1, "读取视图 " + f.pars + " 失败")
                }

                "对话框", "底部对话框" -> {
                    // Three shapes are accepted, and each is normalised into an EONObj for
                    // newDialog: (view, width, height) with numeric sizes, a single non-EONObj
                    // view, or a single EONObj of options. A three-argument call with non-numeric
                    // sizes matches none of them and falls through.
                    if(f.pars.size == 3){
                        // 新版对话框：视图、宽度、高度
                        val v0 = f.pars[0]
                        val v1 = f.pars[1]
                        val v2 = f.pars[2]

                        if(v1 is Number && v2 is Number) {
                            val eon = EONObj()
                            eon.put("视图", v0)
                            eon.put("宽度", v1)
                            eon.put("高度", v2)
                            newDialog(data, f.name, eon)
                            return ""
                        }
                    } else if(f.pars.size == 1 && f.pars[0] !is EONObj){
                        // 新版对话框：仅视图
                        val v0 = f.pars[0]
                        val eon = EONObj()
                        eon.put("视图", v0)
                        newDialog(data, f.name, eon)
                        return ""
                    } else if(f.getPar() is EONObj){
                        // 新版对话框：键值对参数
                        newDialog(data, f.name, f.getPar() as EONObj)
                        return ""
                    }
                }
                "读源码" -> {
                    val s2: String

                    // Only an EONObj argument is accepted, which is the shape step 1 produces from
                    // key/value arguments. The call blocks until fetchNetwork returns the body
                    // text.
                    if(f.getPar() is EONObj){
                        val netItem = f.getEonPar()!!
                        s2 = fetchNetwork(data, netItem)
                    } else {
                        throw E3Exception(-1, "读源码错误" + (f.getPar()?.javaClass) + f.pars.size + f.pars)
                    }
                    return s2
                }
                "选择对话框","弹出选择框" -> {
                    // Exactly two arguments are required, an EONArray of items and an EventFn. The
                    // callback body runs when the user picks an item, after this call has already
                    // returned Unit.
                    if(f.pars.size == 2){
                        if (f.pars[0] is EONArray && f.pars[1] is EventFn) {
                            showListDialog(data, f.pars[0] as EONArray, data.x, data.y) {
                                if (f.pars[1] is EventFn) {
                                    val fn = f.pars[1] as EventFn
                                    val block = fn.block!!
                                    val parNames = fn.pars
                                    val pars = ArrayList<EParam>()
                                    // When the counts differ and names are declared, the throw
                                    // happens inside the dialog callback, outside gFun's try.
                                    if (it.size == parNames.size) {
                                        for (i in 0 until it.size) {
                                            pars.add(EParam(parNames[i] as String, it[i]))
                                        }
                                    } else {
                                        if (parNames.size != 0) {
                                            throw E3Exception(-1, "事件回调变量数量与设定接受数量不匹配")
                                        }
                                        // 未声明参数名时以 it、it0、it1… 传入
                                        if (it.size == 1) {
                                            pars.add(EParam("it", it[0]))
                                        } else {
                                            for (i in 0 until it.size) {
                                                pars.add(EParam("it$i", it[i]))
                                            }
                                        }
                                    }
                                    runBlock(data, data.x, data.y, block, *pars.toTypedArray())
                                }
                            }
                            return Unit
                        }
                    }
                }
                "输入对话框","弹出输入框" -> {
                    // The callback does not bind the entered values. If the first argument is
                    // itself an ECallInfo, that call is evaluated. showInputDialog chooses the
                    // dialog by argument count.
                    showInputDialog(data, f) {
                        if(f.pars[0] is ECallInfo){
                            gFun(data, f.pars[0] as ECallInfo)
                        }
                    }
                    return Unit
                }
                "打开" -> {
                    return openScript(data,f)
                }
            }

            // Names registered in imports are loaded through loadImport. A null result falls
            // through to the conversions and then the runner.
            val map = data.imports
            if (map.containsKey(f.name)) {
                val obj = data.loadImport(map[f.name]!!)
                if (obj != null) {
                    return obj
                }
            }

            if (f.pars.size == 1) {
                when (f.name) {
                    "到十六进制" -> {
                        // The argument is parsed as a number in the named base and returned as a
                        // decimal string: 到十六进制("ff") gives "255" and 到二进制("101") gives "5". A
                        // null argument becomes "", which BigInteger rejects, and the outer catch
                        // turns that into an E3Exception.
                        return BigInteger(f.getPar()?.toString() ?: "", 16).toString()
                    }
                    "到小数" -> {
                        return f.getPar()!!.toDoubleValue()
                    }
                    "到整数" -> {
                        return StringUtils.toIntValue(f.getPar()!!)
                    }
                    "到文本" -> {
                        // Arrays and objects use their own toString, and null becomes an empty
                        // string.
                        val par = f.getPar()
                        if (par is EONArray || par is EONObj) {
                            return par.toString()
                        }
                        return par?.toString() ?: ""
                    }
                    "到二进制" -> {
                        return BigInteger(f.getPar()?.toString() ?: "", 2).toString()
                    }
                    "到十进制" -> {
                        return BigInteger(f.getPar()?.toString() ?: "", 10).toString()
                    }
                }
            } else if (f.pars.size == 2 && f.pars[0] is String && f.name == "写文件") {
                // Byte arrays go to QvUtils.writeFile; any other value is written as its string
                // form.
                if (f.pars[1] is ByteArray) {
                    return QvUtils.writeFile(data.appId, f.pars[0] as String, f.pars[1] as ByteArray)
                }
                val appId = data.appId
                val key = f.pars[0] as String
                val value = f.pars[1].toString()
                var ret = false
                if (key.isNotEmpty()) {
                    // The key is a path relative to the app's data/file/ directory. isInsideDir
                    // rejects keys that resolve outside it, such as ../x, and then the result
                    // stays false.
                    val dir = AppData.getAppDir(appId) + "data/file/"
                    if (isInsideDir(dir, dir + key)) {
                        // The target's parent directories are created first, so a nested key like
                        // a/b.txt can be written.
                        val file = File(StringUtils.substringBeforeLast(dir + key, "/"))
                        if (!file.exists()) {
                            file.mkdirs()
                        } else {
                            file.isDirectory
                        }
                        ret = FileIOUtils.writeFileFromString(dir + key, value)
                    }
                }
                return ret
            }
            // Any name not handled above is passed to ERunManager.runner.
            return ERunManager.runner.run(data, f)

        } catch (e: E3Exception) {
            throw e
        } catch (ex: Exception) {
            ex.printStackTrace()
            App.toast("发生错误，请查看LOG")
            if (ex is E3Exception){
                throw ex
            }
            throw E3Exception(-1, "找不到或未定义功能： " + f.name)
        }
    }

    /**
     * Both paths are canonicalised, which resolves .. segments and symbolic links. The target must
     * start with the base path plus a separator, so the base itself does not count as inside, and
     * neither does a sibling such as /x/file2/a for base /x/file. Any exception yields false.
     */
    private fun isInsideDir(dir: String, path: String): Boolean {
        return try {
            val base = File(dir).canonicalFile
            val target = File(path).canonicalFile
            target.path.startsWith(base.path + File.separator)
        } catch (e: Exception) {
            false
        }
    }

    @Throws(E3Exception::class)
    fun openScript(d: ERunContext, e: ECallInfo): Boolean {
        val t = System.currentTimeMillis()
        d.task.dismissDialogs()

        val s = e.pars[0].toString()
        val data = ERunContext(d)

        for (par2 in e.pars.indices){
            if (par2 > 0) {
                when (e.pars[par2]) {
                    is EONObj -> {
                        data.varMap.putAll((e.pars[par2] as EONObj).getDatas())
                    }

                    is EParam -> {
                        (e.pars[par2] as EParam).value?.let {
                            data.setVar((e.pars[par2] as EParam).key, it)
                        }
                    }
                    is EONArray -> {
                        for (a2 in (e.pars[par2] as EONArray).getDatas()){
                            if(a2 is EParam){
                                data.setVar(a2.key, EONObj.valueOf(a2.value ?: ""))
                            } else {
                                throw E3Exception(-1, "地址无效")
                            }
                        }
                    }
                }
            }
        }

        QvUtils.openPage(data, s)
        return true
    }

    /**
     * Runs block in a new context derived from data at the given x and y, binding each parameter
     * as a variable first. Parameters with null values are skipped. Returns whatever execute
     * returns.
     */
    fun runBlock(data: ERunContext, x:Float, y:Float, block: ScriptParser.Block, vararg pars: EParam) : Any {
        val d2 = ERunContext(data, x, y)
        val runner = ScriptRunner(d2, false)
        pars.forEach {
            run {
                it.value?.let { it1 -> runner.data.putVar(it.key, it1) }
            }
        }
        return runner.execute(block)
    }

    /**
     * Performs the request described by eon and blocks the calling thread until a callback fires
     * or 20 seconds pass. Returns the body text, or an empty string on error, timeout or
     * interruption.
     */
    fun fetchNetwork(data: ERunContext, eon: EONObj) : String {
        //用于函数中获取网络数据的函数
        data.putVar("m_var_netdata_eon", eon)

        val netItem = NetItem(eon)
        // A latch of one lets either network callback release the waiting thread.
        val mRet = CountDownLatch(1)


        if (netItem.getUrl() != null) {
            // With autoCompleteAddress set, the raw URL is stored in task.log. task.log is later
            // the base for making the expanded URL absolute.
            if (data.task.autoCompleteAddress) {
                data.task.log = netItem.getUrl()!!
            }
        }

        var htm = ""
        var dZ = -1

        // When PN is an Int, it is clamped to at least 1. During expansion PN is temporarily set
        // to getQishi() + (PN-1)*getDizheng(), then restored. Example: PN=3 with 0 and 20 gives 40
        // while templates expand, then PN is 3 again.
        val p = data.varMap["PN"]
        if (p is Int) {
            val PN = if (p < 1) 1 else p
            val yIndex = netItem.getQishi()
            dZ = PN
            val y = (PN - 1) * (netItem.getDizheng())
            data.setVar("PN", yIndex + y)
        }

        // A pending override URL replaces the item's URL once and is removed, so later fetches do
        // not reuse it.
        val 目标加载地址 = data.varMap["MMM目标加载地址"]
        if (目标加载地址 is String) {
            netItem.setUrl(目标加载地址)
            data.varMap.remove("MMM目标加载地址")
        }


        // Every request field is expanded against the context variables. The URL is then made
        // absolute against task.log, using an empty string when expansion gives null.
        netItem.setUrl(FileUtils.absoluteUrl(QvUtils.expandValue(netItem.getUrl(), data) ?: "", data.task.log))
        netItem.setPost(QvUtils.expandValue(netItem.getPost(), data))
        netItem.setCode(QvUtils.expandValue(netItem.getCode(), data))
        netItem.setCookie(QvUtils.expandValue(netItem.getCookie(), data))
        netItem.setHeader(QvUtils.expandValue(netItem.getHeader(), data))
        netItem.setUa(QvUtils.expandValue(netItem.getUa(), data))

        if(dZ != -1 ){
            data.setVar("PN", dZ)
        }

        val mTime0 = System.currentTimeMillis()

        val url = "取网络资源 ："+netItem.getUrl()+" "
        var log = ""

        // The request start is logged at level 0. The detail text lists only non-empty fields and
        // is passed with the start time to NetLogCallback.
        data.logs.add(ErrorLog(0, url))
        log += "地址:" + netItem.getUrl() + "\n"
        if(!netItem.getPost().isNullOrEmpty()) {
            log += "提交:" + netItem.getPost() + "\n"
        }
        if(!netItem.getCode().isNullOrEmpty()) {
            log += "POST:" + netItem.getCode() + "\n"
        }
        if(!netItem.getCookie().isNullOrEmpty()) {
            log += "COOKIE:" + netItem.getCookie() + "\n"
        }
        if(!netItem.getUa().isNullOrEmpty()) {
            log += "标识头:" + netItem.getUa() + "\n"
        }
        if(!netItem.getHeader().isNullOrEmpty()) {
            log += "协议头:" + netItem.getHeader() + "\n"
        }

        NetUtils.request(
            netItem.getMode(),
            NetUtils.buildRequest(netItem),
            NetLogCallback(url, mTime0, log, data, object : NetCallback {
                // htm is set on the callback thread and read after the latch releases. Counting
                // down on error too means the waiter wakes at once rather than after the full
                // timeout.
                override fun onSuccess(code: String, ficL: Long, response: u_2?) {
                    htm = code
                    mRet.countDown()
                }

                override fun onError(errmsg: String) {
                    mRet.countDown()
                }
            })
        )

        try {
            // On timeout the method returns whatever htm holds, normally its empty initial value.
            // An interrupt is printed and handled the same way.
            mRet.await(20, TimeUnit.SECONDS)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        return htm
    }

    /**
     * Sends both operands to the j0_2 helper that matches the operator symbol. Any other symbol
     * returns target unchanged, so calculate(5, "^", 2) gives 5.
     */
    fun calculate(target: Number, s: String, v: Number) : Number {
        return when(s) {
            "+" -> j0_2.W(target, v)
            "-" -> j0_2.R(target, v)
            "*" -> j0_2.Y(target, v)
            "/" -> j0_2.n(target, v)
            "%" -> j0_2.X(target, v)
            else -> target
        }
    }

    /**
     * Builds the dialog inside App.withActivity, where this is the activity. Every failure,
     * including the E3Exceptions thrown here, is caught and shown as a message instead of reaching
     * the script.
     */
    fun newDialog(data: ERunContext, name: String, eon: EONObj){
        App.withActivity {

            try {
                var 视图: Any = eon.get("视图") ?: throw E3Exception(-1, "未定义对话框视图")

                // 除视图、宽度、高度外的键值传给视图
                val obj = EONObj()
                for ((k, v) in eon.getDatas()) {
                    if (k != "视图" && k != "宽度" && k != "高度") {
                        obj.put(k, v)
                    }
                }

                // Sizes are given in dp. A positive value becomes pixels, a missing one becomes
                // -2, and zero or negative values pass unchanged: 宽度 300 becomes dpToPx(300),
                // while an absent 高度 stays -2.
                var 宽度 = eon.getFloat("宽度") ?: -2f
                宽度 = if (宽度 > 0f) CommonUtils.dpToPx(宽度) else 宽度
                var 高度 = eon.getFloat("高度") ?: -2f
                高度 = if (高度 > 0f) CommonUtils.dpToPx(高度) else 高度
                // With a radius of 0 there is no card wrapper, unless a QvMenu supplies its own
                // radius below.
                val 圆角 = eon.getFloat("圆角") ?: 0f

                if (视图 is String) {
                    // A String view is a file path resolved against the context. The file must
                    // exist, and it is loaded with the leftover keys as its parameters.
                    val loadKey = data.resolveFile(视图)
                    val load = try {
                        File(loadKey).exists()
                    } catch (e2: Exception) {
                        false
                    }
                    if (!load) {
                        throw E3Exception(-1, "找不到视图 " + 视图)
                    }
                    视图 = QvUtils.loadSafely(this, loadKey, data, obj)
                        ?: throw E3Exception(-1, "找不到视图 " + loadKey)
                }

                if (视图 !is View) {
                    throw E3Exception(-1, "输入数据无效")
                }

                var w = 宽度
                var h = 高度
                var r = 圆角

                // MKV views are initialised, and any width or height still at the -2 default is
                // taken from getEv().
                if (视图 is MKV) {
                    视图.onInit(false)

                    if (w == -2f) {
                        w = 视图.getEv().width
                    }
                    if (h == -2f) {
                        h = 视图.getEv().height
                    }
                }
                // A QvMenu with no explicit radius uses its own card radius, converted from dp.
                if(视图 is QvMenu) {
                    if (r == 0f) {
                        r = CommonUtils.dpToPx(视图.getCardRadius()).toFloat()
                    }
                }

                视图.setBackgroundResource(R.color.back)
                // A radius of at least 1 wraps the view in a rounded MaterialCardView with 20 dp
                // padding. The dialog then grows by twice the radius in width and half the radius
                // in height: w 600 and r 16 give 632, and h 400 gives 408.
                if (r >= 1f) {
                    // 以弹出式对话框的方式打开
                    // 套 MaterialCardView
                    val v = MaterialCardView(this)
                    v.radius = r
                    v.cardElevation = CommonUtils.dpToPx(1f)

                    val pd = CommonUtils.dpToPx(20)
                    v.setPadding(pd, pd, pd, pd)

                    v.addView(视图)
                    data.task.createDialog(
                        data.x,
                        data.y,
                        name,
                        v,
                        w + (r * 2),
                        h + (r / 2)
                    )
                } else {
                    // 以弹出式对话框的方式打开
                    data.task.createDialog(data.x, data.y, name, 视图, w, h)
                }

            } catch (ex: Exception) {
                ex.printStackTrace()
                DiaUtils.showMessage("打开对话框失败 $ex")
            }
        }
    }

    /**
     * Only String entries become list items; other entries are dropped. The callback receives a
     * one-element list holding whatever the menu reports for the pick.
     */
    fun showListDialog(data: ERunContext, eArr: EONArray, x:Float, y:Float, callBack: (List<Any>)->Unit) {
        val list = ArrayList<ListItem>()

        for (i in eArr.getDatas()) {
            if (i is String) {
                list.add(ListItem(i))
            }
        }

        DiaUtils.showListMenu(x, y, list){
            callBack(listOf<Any>(it))
        }
    }

    /**
     * Chooses the dialog by argument count. One argument is used as both the first and second
     * text. Two or three arguments pass straight through, with "" as the third by default. Five or
     * seven open a two-field input; five passes null in two slots and returns only the first
     * result. Any other count shows nothing, and the callback never runs.
     */
    fun showInputDialog(data: ERunContext, f: ECallInfo, callBack: (List<Any>) -> Unit){
        when(f.pars.size){
            1 -> {
                val wz = f.pars[0].toString()
                DiaUtils.showInput(wz, wz, ""){
                    callBack(listOf<Any>(it))
                }
            }
            2 -> {
                DiaUtils.showInput(f.pars[0].toString(), f.pars[1].toString(), ""){
                    callBack(listOf<Any>(it))
                }
            }
            3 -> {
                DiaUtils.showInput(f.pars[0].toString(), f.pars[1].toString(), f.pars[2].toString()){
                    callBack(listOf<Any>(it))
                }
            }
            5 -> {
                DiaUtils.showDoubleInput(
                    f.pars[0].toString(),
                    f.pars[1].toString(),
                    null,
                    f.pars[2].toString(),
                    null,
                    f.pars[3].toString(),
                    f.pars[4].toString()
                ){ ret, _ ->
                    callBack(listOf(ret))
                }
            }
            7 -> {
                DiaUtils.showDoubleInput(
                    f.pars[0].toString(),
                    f.pars[1].toString(),
                    f.pars[2].toString(),
                    f.pars[3].toString(),
                    f.pars[4].toString(),
                    f.pars[5].toString(),
                    f.pars[6].toString()
                ){ ret1, ret2 ->
                    callBack(listOf(ret1, ret2))
                }
            }
        }
    }
}
