/*
 * Models an m3u8 download: each ts segment carries its URL, position, State and failure count, and
 * State decides whether a segment is fetched again.
 */
package cn.obsavan.mtools.download.m3u8

import io.ktor.http.Headers

class M3U8Download {
    suspend fun parserKey(body:String?,headers: Headers?){

    }

    data class TsSegment(val url:String?=null, val position: Int=0, val state: State?=null, val failSize: Int=0)


    enum class State {
        downloading, //下载状态 不再次下载
        success,  //成果状态 不再次下载
        none //未下载 可下载
    }
    suspend fun start(){

    }

    suspend fun startDownload(){

    }
}
