package cn.nr19.jian.`object`.annotation

/**
 * 标记可供简脚本监听的事件
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class JianEvent
