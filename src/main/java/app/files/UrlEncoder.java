/*
 * Percent-encodes a string in a chosen charset. Characters in SAFE_CHARS are copied through. Each
 * run of other characters is gathered, converted to bytes in that charset, and written as %XX
 * pairs with uppercase hex.
 */
package app.files;

import java.io.CharArrayWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.BitSet;

public final class UrlEncoder {
    public static final BitSet SAFE_CHARS;

    static {
        // The three loops mark the ASCII lowercase letters, uppercase letters and digits; the
        // single set calls add space and further individual codes.
        BitSet bitSet = new BitSet(256);

        int x;
        for(x = 97; x <= 122; ++x) {
            bitSet.set(x);
        }

        for(x = 65; x <= 90; ++x) {
            bitSet.set(x);
        }

        for(x = 48; x <= 57; ++x) {
            bitSet.set(x);
        }

        bitSet.set(32);
        bitSet.set(45);
        bitSet.set(95);
        bitSet.set(46);
        bitSet.set(42);
        bitSet.set(58);
        bitSet.set(47);
        bitSet.set(63);
        bitSet.set(59);
        bitSet.set(38);
        bitSet.set(61);
        bitSet.set(35);
        SAFE_CHARS = bitSet;
    }

    // 按指定编码进行URL编码，SAFE_CHARS 中的字符保留，空格转为 +
    public static String encode(String s, String enc) throws UnsupportedEncodingException {
        if (s == null) {
            // A null input is returned as null.
            return s;
        } else {
            StringBuffer out = new StringBuffer(s.length());
            CharArrayWriter charArrayWriter = new CharArrayWriter();

            Charset charset;
            try {
                // Unknown or malformed charset names are reported as UnsupportedEncodingException.
                charset = Charset.forName(enc);
            } catch (IllegalCharsetNameException e) {
                throw new UnsupportedEncodingException(enc);
            } catch (UnsupportedCharsetException e) {
                throw new UnsupportedEncodingException(enc);
            }

            boolean needToChange = false;
            int i = 0;

            while(i < s.length()) {
                char c = s.charAt(i);
                if (SAFE_CHARS.get(c)) {
                    if (c == ' ') {
                        c = '+';
                        needToChange = true;
                    }

                    out.append(c);
                    ++i;
                } else {
                    // Gathers consecutive unsafe characters into one run, which is converted to
                    // bytes in a single step.
                    while(true) {
                        charArrayWriter.write(c);
                        // A high surrogate followed by a low surrogate is written as a pair, so
                        // the charset sees the whole code point.
                        if (c >= '\ud800' && c <= '\udbff') {
                            int next = i + 1;
                            if (next < s.length()) {
                                char d = s.charAt(next);
                                if (d >= '\udc00' && d <= '\udfff') {
                                    charArrayWriter.write(d);
                                    i = next;
                                }
                            }
                        }

                        ++i;
                        if (i >= s.length()) {
                            break;
                        }

                        c = s.charAt(i);
                        if (SAFE_CHARS.get(c)) {
                            break;
                        }
                    }

                    charArrayWriter.flush();
                    String str = new String(charArrayWriter.toCharArray());
                    // e.g. "é" in UTF-8 gives the bytes C3 A9 and is written as "%C3%A9".
                    byte[] ba = str.getBytes(charset);

                    for(int j = 0; j < ba.length; ++j) {
                        out.append('%');
                        // Shifting and masking with 15 picks each nibble whatever the byte's sign.
                        // forDigit returns lowercase a-f, and subtracting 32 makes those letters
                        // uppercase.
                        char ch = Character.forDigit(ba[j] >> 4 & 15, 16);
                        if (Character.isLetter(ch)) {
                            ch -= 32;
                        }

                        out.append(ch);
                        ch = Character.forDigit(ba[j] & 15, 16);
                        if (Character.isLetter(ch)) {
                            ch -= 32;
                        }

                        out.append(ch);
                    }

                    // Resetting the buffer makes the next unsafe run start empty.
                    charArrayWriter.reset();
                    needToChange = true;
                }
            }

            // When nothing changed, the input instance itself is returned.
            return needToChange ? out.toString() : s;
        }
    }
}
