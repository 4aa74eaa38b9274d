/*
 * Decodes a byte range as UTF-8 into a String, writing U+FFFD for each malformed, truncated,
 * overlong or surrogate sequence instead of failing. Decoding walks the range once and classifies
 * each lead byte by its high bits into ASCII, or a 2-, 3- or 4-byte form. Each malformed run
 * yields a single U+FFFD and advances past the bytes it has checked, so decoding always moves
 * forward.
 */
package text.utf8;

import logging.Logger2;

import org.jetbrains.annotations.NotNull;

public final class Utf8Kt {
    @NotNull
    public static final String decodeUtf8(@NotNull byte[] bytes, int index, int endIndex) {
        int byteCount;
        // Bounds check on the half-open range [index, endIndex); a bad range is reported through
        // Logger2 and null is returned.
        if (index < 0 || endIndex > bytes.length || index > endIndex) {
            StringBuilder message = new StringBuilder("size=");
            message.append(bytes.length).append(" beginIndex=").append(index).append(" endIndex=");
            Logger2.reportInvalidRange(message, endIndex);
            return null;
        }
        // Sized to the byte count, which is enough: bytes of 1 to 3 give at most one char each,
        // and 4 bytes give two.
        char[] chars = new char[endIndex - index];
        int length = 0;
        while (index < endIndex) {
            byte lead = bytes[index];
            // Non-negative signed bytes are ASCII, 0..127, and map straight to a char.
            if (lead >= 0) {
                int next = length + 1;
                chars[length] = (char) lead;
                index++;
                // copy the following ASCII run directly
                while (index < endIndex) {
                    byte ascii = bytes[index];
                    if (ascii < 0) {
                        break;
                    }
                    index++;
                    chars[next] = (char) ascii;
                    next++;
                }
                length = next;
            } else if (lead >> 5 == -2) {
                int secondIndex = index + 1;
                if (endIndex <= secondIndex) {
                    chars[length] = 65533;
                    length++;
                    byteCount = 1;
                } else {
                    byte second = bytes[secondIndex];
                    // (b & 192) == 128 tests for the 10xxxxxx continuation form.
                    if ((second & 192) == 128) {
                        int codePoint = (lead << 6) ^ (second ^ 3968);
                        // Results below 128 are overlong ASCII and become U+FFFD; for example C3
                        // A9 gives U+00E9.
                        if (codePoint < 128) {
                            chars[length] = 65533;
                        } else {
                            chars[length] = (char) codePoint;
                        }
                        length++;
                        byteCount = 2;
                    } else {
                        chars[length] = 65533;
                        length++;
                        byteCount = 1;
                    }
                }
                index += byteCount;
            } else if (lead >> 4 == -2) {
                int thirdIndex = index + 2;
                if (endIndex <= thirdIndex) {
                    chars[length] = 65533;
                    length++;
                    int secondIndex = index + 1;
                    // At the end of the range, one U+FFFD stands for the lead plus any valid
                    // continuation byte that follows, so E2 82 at the end consumes both bytes.
                    byteCount = (endIndex <= secondIndex || (bytes[secondIndex] & 192) != 128) ? 1 : 2;
                } else {
                    byte second = bytes[index + 1];
                    if ((second & 192) != 128) {
                        chars[length] = 65533;
                        length++;
                        byteCount = 1;
                    } else {
                        byte third = bytes[thirdIndex];
                        if ((third & 192) == 128) {
                            int partial = (third ^ -123008) ^ (second << 6);
                            int codePoint = (lead << 12) ^ partial;
                            // Values below 2048 are overlong, and 55296..57343 are UTF-16
                            // surrogate code points, which are not allowed in UTF-8.
                            if (codePoint < 2048) {
                                chars[length] = 65533;
                                length++;
                            } else if (55296 <= codePoint && codePoint < 57344) {
                                chars[length] = 65533;
                                length++;
                            } else {
                                chars[length] = (char) codePoint;
                                length++;
                            }
                            byteCount = 3;
                        } else {
                            chars[length] = 65533;
                            length++;
                            // The lead and valid second byte are dropped together; the bad third
                            // byte is decoded on the next pass.
                            byteCount = 2;
                        }
                    }
                }
                index += byteCount;
            } else if (lead >> 3 == -2) {
                int fourthIndex = index + 3;
                if (endIndex <= fourthIndex) {
                    chars[length] = 65533;
                    length++;
                    int secondIndex = index + 1;
                    if (endIndex <= secondIndex || (bytes[secondIndex] & 192) != 128) {
                        byteCount = 1;
                    } else {
                        int thirdIndex = index + 2;
                        byteCount = (endIndex <= thirdIndex || (bytes[thirdIndex] & 192) != 128) ? 2 : 3;
                    }
                } else {
                    byte second = bytes[index + 1];
                    if ((second & 192) != 128) {
                        chars[length] = 65533;
                        length++;
                        byteCount = 1;
                    } else {
                        byte third = bytes[index + 2];
                        if ((third & 192) != 128) {
                            chars[length] = 65533;
                            length++;
                            byteCount = 2;
                        } else {
                            byte fourth = bytes[fourthIndex];
                            if ((fourth & 192) == 128) {
                                int codePoint = ((lead << 18) ^ ((fourth ^ 3678080) ^ (third << 6))) ^ (second << 12);
                                // Above 1114111, the highest Unicode code point, or in the
                                // surrogate range, the result becomes U+FFFD; below 65536 it is
                                // overlong.
                                if (codePoint > 1114111) {
                                    chars[length] = 65533;
                                    length++;
                                } else if (55296 <= codePoint && codePoint < 57344) {
                                    chars[length] = 65533;
                                    length++;
                                } else if (codePoint >= 65536) {
                                    if (codePoint != 65533) {
                                        // split into a UTF-16 surrogate pair
                                        int lowIndex = length + 1;
                                        // For U+1F600: 0x1F600 >>> 10 = 125, plus 55232 gives
                                        // 0xD83D; 0x1F600 & 1023 = 512, plus 56320 gives 0xDE00.
                                        chars[length] = (char) ((codePoint >>> 10) + 55232);
                                        length += 2;
                                        chars[lowIndex] = (char) ((codePoint & 1023) + 56320);
                                    } else {
                                        chars[length] = 65533;
                                        length++;
                                    }
                                } else {
                                    chars[length] = 65533;
                                    length++;
                                }
                                byteCount = 4;
                            } else {
                                chars[length] = 65533;
                                length++;
                                byteCount = 3;
                            }
                        }
                    }
                }
                index += byteCount;
            } else {
                chars[length] = 65533;
                length++;
                index++;
            }
        }
        // Only the first length chars are filled, since multi-byte sequences write fewer chars
        // than bytes.
        return new String(chars, 0, length);
    }
}
