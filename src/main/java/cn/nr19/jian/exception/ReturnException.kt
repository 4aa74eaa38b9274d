package cn.nr19.jian.exception

/**
 * return 语句异常
 *
 * @param returnContent return的内容
 */
class ReturnException(val returnContent: Any? = null) : Exception()
