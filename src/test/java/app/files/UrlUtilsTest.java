/*
 * Pins down UrlUtils' rules for link strings. These cover resolving relative references against a
 * page address, extracting host, extension and last path segment, and recognising streaming and
 * plain addresses. They also cover the callbacks through which the video and audio parsers report
 * a URL with its extension. The callbacks are Kotlin function types, so from Java they return
 * Unit.INSTANCE and pass results out through arrays.
 */
package app.files;

import kotlin.Unit;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class UrlUtilsTest {

    @Test
    public void resolvesRelativeLinksAgainstThePage() {
        String base = "https://a.com/b/c.html";
        assertEquals("https://a.com/x", UrlUtils.resolveUrl("/x", base));
        assertEquals("https://a.com/b/y", UrlUtils.resolveUrl("./y", base));
        // ../ climbs out of /b/, the folder of c.html, leaving the root.
        assertEquals("https://a.com/z", UrlUtils.resolveUrl("../z", base));
        assertEquals("https://a.com/b/w", UrlUtils.resolveUrl("w", base));
        assertEquals("https://cdn.com/q", UrlUtils.resolveUrl("//cdn.com/q", base));
        // With no base, a scheme-relative link gets http.
        assertEquals("http://cdn.com/q", UrlUtils.resolveUrl("//cdn.com/q", null));
        assertEquals("ftp://h/f", UrlUtils.resolveUrl("ftp://h/f", base));
        assertEquals("m:home", UrlUtils.resolveUrl("m:home", base));
        assertEquals("http://example.com", UrlUtils.resolveUrl("example.com", ""));
    }

    @Test
    public void hostsExtensionsAndStreams() {
        assertEquals("a.com", UrlUtils.getHost("https://a.com:8080/x?y"));
        assertEquals("a.com", UrlUtils.getHost("a.com/x"));
        assertEquals("", UrlUtils.getHost(""));
        // The dot inside the query is ignored, and the extension comes from the path only.
        assertEquals("mp4", UrlUtils.getExtension("http://a.com/v.mp4?x=1.2"));
        // A dot in a folder name gives no extension when the last segment has none.
        assertNull(UrlUtils.getExtension("http://a.com/dir.x/file"));
        assertEquals("c.html", UrlUtils.getLastPathSegment("https://a.com/b/c.html?q=/x"));
        assertTrue(UrlUtils.isStreamingUrl("RTMP://live/x"));
        assertTrue(UrlUtils.isStreamingUrl("https://a.com/list.m3u8"));
        assertFalse(UrlUtils.isStreamingUrl("https://a.com/page.html"));
        assertTrue(UrlUtils.isUrl("192.168.1.1:8080/x"));
        // The leading zero in 01 keeps this from counting as an address.
        assertFalse(UrlUtils.isUrl("192.168.01.1"));
        assertFalse(UrlUtils.isUrl("not a url"));
    }

    @Test
    public void rmvbIsNotTakenForRm() {
        String[] ext = new String[2];
        // rm is a prefix of rmvb, so both parsers must report the full rmvb, with or without a
        // query.
        UrlUtils.parseVideoUrl("http://a.com/v.rmvb", (u, e) -> { ext[0] = e; return Unit.INSTANCE; });
        UrlUtils.parseAudioOrVideoUrl("http://a.com/v.rmvb?x=1", (u, e) -> { ext[1] = e; return Unit.INSTANCE; });
        assertEquals("rmvb", ext[0]);
        assertEquals("rmvb", ext[1]);
    }

    @Test
    public void anEmbeddedAudioLinkIsReported() {
        String[] got = new String[2];
        UrlUtils.parseAudioOrVideoUrl("http://a.com/play?u=http://b.com/s.mp3", (u, e) -> { got[0] = u; got[1] = e; return Unit.INSTANCE; });
        assertEquals("http://b.com/s.mp3", got[0]);
        assertEquals("mp3", got[1]);
    }

    @Test
    public void aLonePercentSignIsKeptAsIs() {
        String[] got = new String[1];
        // The lone % has no two hex digits after it, so the URL comes back unchanged instead of
        // failing to decode.
        UrlUtils.parseVideoUrl("http://a.com/v.mp4?p=100%", (u, e) -> { got[0] = u; return Unit.INSTANCE; });
        assertEquals("http://a.com/v.mp4?p=100%", got[0]);
    }
}
