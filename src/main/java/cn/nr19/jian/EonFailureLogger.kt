package cn.nr19.jian

import android.util.Log

/**
 * Every failure message is sent to Log.d under the fixed tag 失败.
 */
object EonFailureLogger : (String) -> Unit {
    override fun invoke(it: String) {
        Log.d("失败", it)
    }
}
