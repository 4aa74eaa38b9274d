/*
 * Sends every segment into the channel, suspending while it is full, then prints one log line.
 */
package cn.obsavan.mtools.net.download

import cn.obsavan.mtools.net.download.MDownTask.TsSegment
import kotlinx.coroutines.channels.ProducerScope
import kotlin.jvm.internal.Ref

suspend fun ProducerScope<TsSegment>.sendTsSegments(
    tsList: List<TsSegment>,
    successSize: Ref.IntRef
) {
    for (ts in tsList) {
        send(ts)
    }
    // 以逗号连接各项输出日志
    val builder = StringBuilder("mlog:")
    // Prints, for example, "mlog:提交完毕,7,10" when 7 of 10 segments have finished so far.
    for (arg in arrayOf<Any>("提交完毕", successSize.element, tsList.size)) {
        builder.append(arg)
        builder.append(",")
    }
    // Removes the trailing comma.
    if (builder.length > 0) {
        builder.deleteCharAt(builder.length - 1)
    }
    print(builder.append("\n").toString())
}
