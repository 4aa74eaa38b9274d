package cn.nr19.mdown.io

/**
 * 文件信息获取失败
 */
class GetFileInfoFailed(message: String): Exception(message){
}
