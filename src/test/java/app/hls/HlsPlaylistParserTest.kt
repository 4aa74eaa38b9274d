package app.hls

import cn.nr19.browser.core.download.hls.Hls加密方法
import cn.nr19.browser.core.download.hls.Hls容器
import cn.nr19.browser.core.download.hls.Hls解析异常
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The playlist reading that the M3U8 download rests on. */
class HlsPlaylistParserTest {

    @Test
    fun masterPlaylistGivesVariantsResolvedAgainstTheBase() {
        // Uses CRLF line ends, and a quoted CODECS value containing a comma must not split the
        // attribute list.
        val text = "#EXTM3U\r\n" +
            "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360\r\n" +
            "low/index.m3u8\r\n" +
            "#EXT-X-STREAM-INF:BANDWIDTH=2000000,RESOLUTION=1280x720,CODECS=\"avc1,mp4a\"\r\n" +
            "/hd/index.m3u8\r\n"
        // The base's query ?t=1 is carried onto each resolved variant URI, and a leading /
        // resolves from the host root rather than from /v/.
        val playlist = HlsPlaylistParser.parse(text, "http://127.0.0.1:8080/v/master.m3u8?t=1") as HlsPlaylist.MasterPlaylist2
        assertEquals(
            listOf(
                HlsVariant("http://127.0.0.1:8080/v/low/index.m3u8?t=1", 800000L, 360),
                HlsVariant("http://127.0.0.1:8080/hd/index.m3u8?t=1", 2000000L, 720)
            ),
            playlist.variants
        )
    }

    @Test
    fun mediaPlaylistCarriesKeysRangesAndSequence() {
        // trimIndent strips the shared indentation so each line starts with its tag.
        val text = """
            #EXTM3U
            #EXT-X-MEDIA-SEQUENCE:7
            #EXT-X-KEY:METHOD=AES-128,URI="key.bin",IV=0x1
            #EXTINF:4.0,
            a.ts
            #EXT-X-BYTERANGE:100@0
            #EXTINF:4.0,
            b.ts
            #EXT-X-BYTERANGE:50
            #EXT-X-KEY:METHOD=NONE
            #EXTINF:2.5,
            b.ts
            #EXT-X-ENDLIST
        """.trimIndent()
        val media = HlsPlaylistParser.parse(text, "http://127.0.0.1/p/list.m3u8") as HlsPlaylist.MediaPlaylist2
        assertTrue(media.onDemand)
        assertFalse(media.keyFramesOnly)
        assertEquals(Hls容器.TS, media.container)
        // Numbering starts at the MEDIA-SEQUENCE value 7 and rises by one per segment.
        assertEquals(listOf(7L, 8L, 9L), media.segments.map { it.sequenceNumber })
        val key = media.segments[0].key!!
        assertEquals(Hls加密方法.AES_128, key.method)
        assertEquals("http://127.0.0.1/p/key.bin", key.keyUri)
        // IV=0x1 is expected as a 16-byte IV: fifteen zero bytes followed by 1.
        assertArrayEquals(ByteArray(15) + byteArrayOf(1), key.iv)
        // The key carries over to the next segment and METHOD=NONE clears it.
        assertEquals(key, media.segments[1].key)
        assertNull(media.segments[2].key)
        // A range without an offset continues where the previous one ended.
        assertEquals(HlsByteRange(0L, 100L), media.segments[1].byteRange)
        assertEquals(HlsByteRange(100L, 50L), media.segments[2].byteRange)
        assertEquals(2.5, media.segments[2].duration, 0.0)
    }

    @Test
    fun liveFmp4PlaylistIsNotOnDemand() {
        val text = "#EXTM3U\n#EXT-X-MAP:URI=\"init.mp4\"\n#EXTINF:2,\nseg1.m4s\n"
        val media = HlsPlaylistParser.parse(text, "http://127.0.0.1/x.m3u8") as HlsPlaylist.MediaPlaylist2
        // There is no ENDLIST tag, so onDemand is false. The EXT-X-MAP init segment goes with the
        // FMP4 container.
        assertFalse(media.onDemand)
        assertEquals(Hls容器.FMP4, media.container)
        assertEquals("http://127.0.0.1/init.mp4", media.segments[0].initSegment!!.uri)
    }

    @Test(expected = Hls解析异常::class)
    fun textWithoutHeaderIsRejected() {
        // The text lacks the #EXTM3U header line.
        HlsPlaylistParser.parse("#EXTINF:1,\na.ts\n", "http://127.0.0.1/x.m3u8")
    }

    @Test(expected = Hls解析异常::class)
    fun unknownKeyMethodIsRejected() {
        // FOO is not one of the known key methods.
        HlsPlaylistParser.parse("#EXTM3U\n#EXT-X-KEY:METHOD=FOO,URI=\"k\"\n#EXTINF:1,\na.ts\n", "http://127.0.0.1/x.m3u8")
    }
}
