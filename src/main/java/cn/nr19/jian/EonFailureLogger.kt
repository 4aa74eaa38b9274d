package cn.nr19.jian

/**
 * Every failure message is sent to Logger.d under the fixed tag 失败.
 */
object EonFailureLogger : (String) -> Unit {
    override fun invoke(it: String) {
        Logger.d("失败", it)
    }
}
