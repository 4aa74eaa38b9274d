package cn.obsavan.mtools.net.download.file

import cn.obsavan.mtools.net.NetUtils
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.ProducerScope

/**
 * 发送 TS 片段到 Channel
 *
 * 将 TS 片段列表发送到 Channel 中
 */
internal suspend fun ProducerScope<MDownTask.TsSegment>.sendTsSegments(
    tsList: List<MDownTask.TsSegment>,
    successSize: Ref.IntRef
) {
    tsList.forEach({ send(it) })
    // successSize counts only segments finished so far, because sending completes before the
    // downloads do.
    NetUtils.printLine("提交完毕", successSize.element, tsList.size)
}
