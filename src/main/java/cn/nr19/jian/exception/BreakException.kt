package cn.nr19.jian.exception

/**
 * 跳出循环 语句异常
 *
 * @param isContinue 为跳过（continue）时只结束本次循环
 */
class BreakException(val isContinue: Boolean = false) : Exception()
