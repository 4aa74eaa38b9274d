package cn.nr19.jian.`object`.annotation

/**
 * 标记可供简脚本调用的功能
 *
 * @param notes 功能说明
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class JianFun(val notes: String = "")
