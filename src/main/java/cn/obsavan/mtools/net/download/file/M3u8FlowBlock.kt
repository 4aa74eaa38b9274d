/*
 * Downloads TS segments as a producer/consumer pair: a produce coroutine fills a channel from
 * tsList via tsChannelProducer, and a launched coroutine drains it with m3u8Consumer, sharing
 * successSize, flow, dir, playlist and headers.
 */
package cn.obsavan.mtools.net.download.file

import cn.obsavan.mtools.net.download.DownloadItem

import event.Data

import io.ktor.http.l_2

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.produce
import kotlinx.coroutines.launch

import okio.a0_2

@OptIn(ExperimentalCoroutinesApi::class)
fun CoroutineScope.m3u8FlowBlock(task: MDownTask, tsList: List<MDownTask.TsSegment>,successSize: Ref.IntRef,flow: ProducerScope<Data>,taskItem: DownloadItem,dir: a0_2,m3u8:Ref.ObjectRef<MDownTask.M3u8Playlist>,headers: l_2):Job{
    // A buffer of threadCount lets the producer get that many items ahead before its send
    // suspends.
    val channel = produce(capacity = task.threadCount){
        //下载M3u8TS的序号成员生成器
        tsChannelProducer(tsList, successSize)
    }
    return launch {
        //下载M3u8TS的具体流程代码
        m3u8Consumer(channel,successSize, flow,taskItem,tsList,task,dir,m3u8,headers)
    }
}
