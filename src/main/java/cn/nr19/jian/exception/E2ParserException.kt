package cn.nr19.jian.exception

/**
 * E2解析器异常
 *
 * @param message 异常信息
 * @param positiion 异常位置
 */
class E2ParserException(message: String,positiion:Int = 0) :ParserException(message,positiion){
    /**
     * The empty companion object lets extension functions be declared on
     * E2ParserException.Companion.
     */
    companion object
}
