/*
 * Checks how MediaSourceProvider.createMediaSource picks an ExoPlayer source class from a URL, and
 * how its headers argument changes the provider's stored user agent.
 */
package exo.media;

import org.robolectric.RuntimeEnvironment;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaSourceProviderTest {
    /**
     * JUnit makes a new test instance for each test method, so the userAgent set in one test does
     * not carry into another.
     */
    private final MediaSourceProvider provider = new MediaSourceProvider(RuntimeEnvironment.getApplication());

    /**
     * Only the runtime class of the returned source is compared; the headers are null and the flag
     * is false.
     */
    private Class<?> typeOf(String url) {
        return provider.createMediaSource(url, null, false).getClass();
    }

    @Test
    public void picksTheSourceTypeFromTheUrl() {
        // The mapping is .m3u8 to HLS, .mpd to DASH, a path ending in .ism/manifest to
        // SmoothStreaming, and .mp4 to progressive.
        assertEquals(HlsMediaSource.class, typeOf("http://127.0.0.1/a/index.m3u8"));
        assertEquals(DashMediaSource.class, typeOf("http://127.0.0.1/a/v.mpd"));
        assertEquals(SsMediaSource.class, typeOf("http://127.0.0.1/a/v.ism/manifest"));
        assertEquals(ProgressiveMediaSource.class, typeOf("http://127.0.0.1/a/v.mp4"));
    }

    @Test
    public void cutsTheQueryBeforeTheExtensionAndFallsBackOnM3u8InTheUrl() {
        // "?t=1.2" is cut first, so the extension is mp4, not "2".
        assertEquals(ProgressiveMediaSource.class, typeOf("http://127.0.0.1/v.mp4?t=1.2"));
        // An unknown extension or none looks for m3u8 anywhere in the URL.
        assertEquals(HlsMediaSource.class, typeOf("http://127.0.0.1/play.php?u=x.m3u8"));
        // Here m3u8 is a path segment with no extension after it, and it still selects HLS.
        assertEquals(HlsMediaSource.class, typeOf("http://127.0.0.1/m3u8/live"));
        // With neither a known extension nor m3u8 anywhere in the URL, the result is progressive.
        assertEquals(ProgressiveMediaSource.class, typeOf("http://127.0.0.1/live/stream"));
        // The ism pattern must match the whole URL: a query after /manifest drops it to the
        // extension check.
        assertEquals(ProgressiveMediaSource.class, typeOf("http://127.0.0.1/v.ism/manifest?x=1"));
    }

    @Test
    public void aUserAgentHeaderReplacesTheAgentForLaterCalls() {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", "agent-1");
        headers.put("Referer", "http://127.0.0.1/");
        // The map holds a User-Agent and a Referer; only the agent is checked.
        provider.createMediaSource("http://127.0.0.1/v.mp4", headers, false);
        assertEquals("agent-1", provider.userAgent);
        // Null headers leave the agent from the earlier call in place.
        provider.createMediaSource("http://127.0.0.1/v.mp4", null, false);
        assertEquals("agent-1", provider.userAgent);
        assertTrue(provider.okHttpFactory != null);
    }
}
