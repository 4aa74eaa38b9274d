/*
 * Starts one download inside a channel-backed producer: a child coroutine takes the M3u8 or
 * plain-file path, reports failures other than cancellation as Data.Error, and closes the channel
 * in finally, while the caller suspends in awaitClose until that close. Throwables the catch does
 * not take reach DownloadErrorHandler.
 */
package cn.obsavan.mtools.net.download.file

import cn.obsavan.mtools.net.download.DownloadItem

import event.Data

import java.util.concurrent.CancellationException

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.launch
import kotlinx.coroutines.u0_2
import kotlinx.coroutines.withContext

suspend fun ProducerScope<Data>.startFlowBlock(taskItem: DownloadItem, task: MDownTask) {
    launch(u0_2.c + DownloadErrorHandler(taskItem)) {
        try {
            if(taskItem.isM3u8()){
                MDownTask.downloadM3u8(
                    taskItem,
                    task,
                    this@startFlowBlock)
            }else{
                withContext(u0_2.c) {
                    downloadFile(
                        taskItem,
                        task,
                        this@startFlowBlock
                    )

                }

            }
        }catch (e:Exception){
            //通知出错
            if (e is CancellationException) return@launch
            // Cancellation skips this report by returning, but finally still closes the channel.
            this@startFlowBlock.C(Data.Error(taskItem.id(),e))
        }finally {
            //通知完成
            this@startFlowBlock.close(null)
        }
    }
    //阻塞直到通道关闭
    awaitClose()
}
