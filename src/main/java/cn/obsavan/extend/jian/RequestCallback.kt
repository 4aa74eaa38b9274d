/*
 * Bridges an asynchronous NetCallback to a thread blocked on latch: each of the two outcomes
 * counts the latch down once, so the waiter resumes whether the fetch succeeded or failed.
 */
package cn.obsavan.extend.jian

import app.renroto.ScriptLogger
import cn.nr19.jian.`object`.EON
import cn.nr19.jian.`object`.JianLeiApi
import cn.obsavan.apps.luyou.net.NetCallback
import cn.obsavan.extend.item.NetItem
import okhttp3.Headers
import java.util.concurrent.CountDownLatch

/**
 * 取网络资源的回调：源码写入 eon，结果报给解析监听器，然后放开等待的 latch
 */
class RequestCallback(
    val api: JianLeiApi,
    val name: String,
    val startTime: Long,
    val netlib: ExtendFunction2NetLib,
    val net: NetItem,
    val eon: EON,
    val latch: CountDownLatch,
) : NetCallback {

    override fun onSuccess(code: String, headers: Headers?) {
        eon["源码"] = code
        api.parserListener?.let {
            ScriptLogger.onEventDefaults(it, "完成$name", 0, "用时 ${System.currentTimeMillis() - startTime}ms", 0)
        }
        // Counted down only after 源码 is stored, so the woken thread can read the body.
        latch.countDown()
    }

    override fun error(msg: String) {
        api.parserListener?.onError(name + "\n" + netlib.buildRequestInfo(net, msg))
        latch.countDown()
    }
}
