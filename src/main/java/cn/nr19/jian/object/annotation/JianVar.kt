package cn.nr19.jian.`object`.annotation

/**
 * 标记可供简脚本读取的变量，标记在无参数的取值方法上
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class JianVar
