/*
 * Collects unrelated static helpers: a fixed error message for a null argument, wrapping a byte
 * array as a ktor read channel, the RC4 stream cipher with hex encoding on top, US-locale
 * date-time patterns, span-preserving concatenation and Gson JSON parsing. rc4EncryptHex and
 * rc4DecryptHex both go through rc4, and since RC4 XORs with a keystream fixed by the key, running
 * rc4 twice with one key returns the input. dispatchJson parses through parseLenient and then
 * insists the whole string was consumed. As a Gson ObjectConstructor an instance yields a new
 * empty LinkedHashMap on each call.
 */
package app.text;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.Streams;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Locale;

import io.ktor.utils.io.SourceByteReadChannel;

import kotlinx.io.Buffer;

public final class MiscUtils implements ObjectConstructor {
    /**
     * Always throws IllegalArgumentException; index picks the parameter name and the method name
     * separately, so index 5 gives parameter "subtype" of assertSubtype, and index 0 falls to both
     * defaults, "a" of assertEqualTypes.
     */
    public static void throwNullParameter(int index) {
        Object[] args = new Object[3];
        switch (index) {
            case 1:
            case 4:
                args[0] = "b";
                break;
            case 2:
            case 7:
                args[0] = "typeCheckingProcedure";
                break;
            case 5:
            case 10:
                args[0] = "subtype";
                break;
            case 6:
            case 11:
                args[0] = "supertype";
                break;
            case 8:
                args[0] = "type";
                break;
            case 9:
                args[0] = "typeProjection";
                break;
            default:
                args[0] = "a";
                break;
        }
        args[1] = "kotlin/reflect/jvm/internal/impl/types/checker/TypeCheckerProcedureCallbacksImpl";
        switch (index) {
            case 3:
            case 4:
                args[2] = "assertEqualTypeConstructors";
                break;
            case 5:
            case 6:
            case 7:
                args[2] = "assertSubtype";
                break;
            case 8:
            case 9:
                args[2] = "capture";
                break;
            case 10:
            case 11:
                args[2] = "noCorrespondingSupertype";
                break;
            default:
                args[2] = "assertEqualTypes";
                break;
        }
        // The three values fill the %s slots as parameter, class and method.
        String format = String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", args);
        throw new IllegalArgumentException(format);
    }

    public static SourceByteReadChannel createChannel(byte[] data) {
        // The whole array is written into a fresh kotlinx.io Buffer, which the channel then reads
        // from.
        int length = data.length;
        Buffer buffer = new Buffer();
        buffer.write(data, 0, length);
        return new SourceByteReadChannel(buffer);
    }

    // RC4: key scheduling followed by keystream XOR
    public static byte[] rc4(String key, byte[] data) {
        // The key is encoded with the platform default charset, so one key string can give
        // different bytes where defaults differ.
        byte[] keyBytes = key.getBytes();
        byte[] state = new byte[256];
        for (int i = 0; i < 256; i++) {
            state[i] = (byte) i;
        }
        // An empty key is accepted only with empty data; then the keystream loop never runs and an
        // empty array comes back.
        if (keyBytes.length == 0) {
            if (data.length > 0) {
                throw new IllegalArgumentException("Key must not be empty");
            }
            state = null;
        } else {
            int keyIndex = 0;
            int j = 0;
            // Key scheduling walks all 256 slots once while cycling through the key bytes; & 255
            // keeps indices and byte values in 0..255 because Java bytes are signed.
            for (int i = 0; i < 256; i++) {
                j = ((state[i] & 255) + j + (keyBytes[keyIndex] & 255)) & 255;
                byte swap = state[i];
                state[i] = state[j];
                state[j] = swap;
                keyIndex++;
                keyIndex %= keyBytes.length;
            }
        }
        // Output has the same length as data; each byte is XORed with the next keystream byte, so
        // encrypting and decrypting are the same call.
        byte[] output = new byte[data.length];
        int i = 0;
        int j = 0;
        for (int pos = 0; pos < data.length; pos++) {
            i = (i + 1) & 255;
            int value = state[i] & 255;
            j = (j + value) & 255;
            byte swap = state[i];
            state[i] = state[j];
            state[j] = swap;
            output[pos] = (byte) (data[pos] ^ state[((state[i] & 255) + value) & 255]);
        }
        return output;
    }

    public static String rc4DecryptHex(String hex, String key, String charset) throws UnsupportedEncodingException {
        int length = hex.length();
        byte[] bytes;
        // An odd-length string gets a leading zero so it splits into whole pairs: "abc" becomes
        // "0abc", giving bytes 0x0a and 0xbc.
        if (length % 2 == 1) {
            length++;
            bytes = new byte[length / 2];
            hex = "0".concat(hex);
        } else {
            bytes = new byte[length / 2];
        }
        for (int pos = 0; pos < length; pos += 2) {
            // Integer.parseInt throws NumberFormatException on any non-hex character.
            bytes[pos / 2] = (byte) Integer.parseInt(hex.substring(pos, pos + 2), 16);
        }
        byte[] decrypted = rc4(key, bytes);
        // charset only decodes the decrypted bytes; the key itself is encoded with the platform
        // default inside rc4.
        return new String(decrypted, charset);
    }

    public static String rc4EncryptHex(String text, String key, String charset) throws UnsupportedEncodingException {
        // An empty charset falls back to the platform default for the text bytes.
        byte[] encrypted = charset.isEmpty() ? rc4(key, text.getBytes()) : rc4(key, text.getBytes(charset));
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < encrypted.length; i++) {
            String hexString = Integer.toHexString(encrypted[i] & 255);
            // Pads single-digit values so every byte gives two characters, 0x05 becoming "05",
            // which keeps the output splittable into pairs by rc4DecryptHex.
            if (hexString.length() < 2) {
                buffer.append(0);
            }
            buffer.append(hexString);
        }
        return buffer.toString();
    }

    /**
     * Style numbers follow java.text.DateFormat, 0 full, 1 long, 2 medium and 3 short, and any
     * other value throws; dateTimeFormat(2, 3) gives the pattern "MMM d, yyyy h:mm a".
     */
    public static SimpleDateFormat dateTimeFormat(int dateStyle, int timeStyle) {
        StringBuilder sb = new StringBuilder();
        String datePattern;
        if (dateStyle == 0) {
            datePattern = "EEEE, MMMM d, yyyy";
        } else if (dateStyle == 1) {
            datePattern = "MMMM d, yyyy";
        } else if (dateStyle == 2) {
            datePattern = "MMM d, yyyy";
        } else if (dateStyle == 3) {
            datePattern = "M/d/yy";
        } else {
            throw new IllegalArgumentException("Unknown DateFormat style: " + dateStyle);
        }
        sb.append(datePattern);
        sb.append(" ");
        String timePattern;
        // Full and long time styles both include the time zone.
        if (timeStyle == 0 || timeStyle == 1) {
            timePattern = "h:mm:ss a z";
        } else if (timeStyle == 2) {
            timePattern = "h:mm:ss a";
        } else if (timeStyle == 3) {
            timePattern = "h:mm a";
        } else {
            throw new IllegalArgumentException("Unknown DateFormat style: " + timeStyle);
        }
        sb.append(timePattern);
        // Locale.US fixes month names and AM/PM markers whatever the device locale is.
        return new SimpleDateFormat(sb.toString(), Locale.US);
    }

    public static SpannableString concat(SpannableString... parts) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // SpannableStringBuilder keeps each part's spans when appending, so styling survives the
        // join.
        for (SpannableString part : parts) {
            builder.append((CharSequence) part);
        }
        return new SpannableString(builder);
    }

    public static JsonElement dispatchJson(String json) {
        StringReader stringReader = new StringReader(json);
        try {
            JsonReader reader = new JsonReader(stringReader);
            JsonElement element = parseLenient(reader);
            // A top-level JsonNull skips the end check; otherwise anything left after the first
            // value is rejected.
            if (!(element instanceof JsonNull) && reader.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonSyntaxException("Did not consume the entire document.");
            }
            return element;
        } catch (MalformedJsonException e) {
            throw new JsonSyntaxException(e);
        } catch (IOException e) {
            throw new JsonIOException(e);
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }


    public static JsonElement parseLenient(JsonReader reader) {
        // Leniency is saved and restored in finally, so the caller's reader is left as it was even
        // when parsing fails.
        boolean wasLenient = reader.isLenient();
        reader.setLenient(true);
        try {
            return Streams.parse(reader);
        } catch (StackOverflowError e) {
            throw new JsonParseException("Failed parsing JSON source: " + reader + " to Json", e);
        } catch (OutOfMemoryError e) {
            throw new JsonParseException("Failed parsing JSON source: " + reader + " to Json", e);
        } finally {
            reader.setLenient(wasLenient);
        }
    }

    @Override
    public Object construct() {
        return new LinkedHashMap();
    }
}
