package cn.nr19.mdown.io

/**
 * 文件操作失败错误
 */
class HandleFileFailed(message: String, internalException: Exception): Exception(message, internalException){


}
