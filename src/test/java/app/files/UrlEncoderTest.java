/*
 * Checks UrlEncoder.encode. A URL made only of URL characters comes back as the same instance.
 * Other characters become percent escapes of their bytes in the named charset, with a space as +,
 * and an unknown charset name throws.
 */
package app.files;

import org.junit.Test;

import java.io.UnsupportedEncodingException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

public class UrlEncoderTest {

    @Test
    public void keepsUrlCharsAndEscapesTheRestInTheGivenCharset() throws Exception {
        String url = "https://so.example/s?q=a&b=1#top";
        assertSame(url, UrlEncoder.encode(url, "UTF-8"));
        assertEquals("q=%E4%B8%AD%E6%96%87+x%2Cy", UrlEncoder.encode("q=中文 x,y", "UTF-8"));
        assertEquals("%D6%D0", UrlEncoder.encode("中", "GBK"));
        // A surrogate pair is encoded as one four-byte UTF-8 character.
        assertEquals("%F0%9F%98%80", UrlEncoder.encode("\uD83D\uDE00", "UTF-8"));
        assertThrows(UnsupportedEncodingException.class, () -> UrlEncoder.encode("a", "no-such-charset"));
    }
}
