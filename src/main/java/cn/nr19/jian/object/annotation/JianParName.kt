package cn.nr19.jian.`object`.annotation

/**
 * 功能或事件参数在简脚本中的名称
 *
 * @param name 参数名称
 * @param info 参数说明
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class JianParName(val name: String = "", val info: String = "")
