/*
 * Coroutine exception handler tied to one DownloadItem; an uncaught failure in a coroutine
 * carrying it marks that item as failed.
 */
package cn.obsavan.mtools.net.download.file

import cn.obsavan.mtools.net.NetUtils

import cn.obsavan.mtools.net.download.DownloadItem

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class DownloadErrorHandler(private val taskItem: DownloadItem): AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, e: Throwable) {
        with(NetUtils){
            // State -1 is what this handler writes on failure; msg keeps the exception's text.
            taskItem.state = -1
            taskItem.msg = "下载失败:$e"
        }
    }
}
