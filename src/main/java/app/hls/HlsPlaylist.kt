/*
 * A parsed top-level playlist as a sealed type, so code handling a value must cover both cases: a
 * list of variants or a list of segments.
 */
package app.hls

import cn.nr19.browser.core.download.hls.Hls容器

/** 顶级播放列表：要么是主列表，要么是媒体列表。 */
sealed class HlsPlaylist {
    /**
     * Equality and printing defer to each variant.
     */
    data class MasterPlaylist2(val variants: ArrayList<HlsVariant>) : HlsPlaylist() {
        override fun toString(): String = "主列表(变体=$variants)"
    }

    /**
     * A segment list together with the on-demand flag, the container format and the keyFramesOnly
     * flag.
     */
    data class MediaPlaylist2(
        val segments: ArrayList<HlsSegment>,
        val onDemand: Boolean,
        val container: Hls容器,
        val keyFramesOnly: Boolean
    ) : HlsPlaylist() {
        override fun toString(): String =
            "媒体列表(分片=$segments, 点播=$onDemand, 容器=$container, 仅关键帧=$keyFramesOnly)"
    }
}
