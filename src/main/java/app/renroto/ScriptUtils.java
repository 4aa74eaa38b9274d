/*
 * Converts script text between escaped and raw forms and searches it for unescaped characters.
 * unescape also reads \b, \t and \/, which escape never writes, so the two are not exact inverses.
 * The static token tables are process-wide mutable maps that start empty, and no method here
 * touches them.
 */
package app.renroto;

import cn.nr19.jian.token.EToken;
import cn.nr19.jian.token.NumNode;

import app.text.ErrorLogger;

import java.util.HashMap;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ScriptUtils {
    /**
     * Keyed by an int, each entry maps a string to its EToken, shared by every caller.
     */
    @NotNull
    public static final HashMap<Integer, HashMap<String, EToken>> tokenTableA = new HashMap<>();

    @NotNull
    public static final HashMap<Integer, HashMap<String, EToken>> tokenTableB = new HashMap<>();

    @NotNull
    public static String unescape(@NotNull String str) {
        if (str.length() == 0) {
            return str;
        }
        // i marks the start of text not yet copied. Each pass copies up to the current backslash
        // and then handles the character after it.
        StringBuilder sb = new StringBuilder();
        int slashIndex = StringsKt.indexOf(str, "\\", 0, false);
        int i = 0;
        while (slashIndex != -1) {
            sb.append(str.substring(i, slashIndex));
            int escapeIndex = slashIndex + 1;
            try {
                // When the backslash is the last character, this charAt throws, and the catch
                // below handles it.
                switch (str.charAt(escapeIndex)) {
                    case '\"':
                        sb.append("\"");
                        break;
                    case '\'':
                        sb.append("'");
                        break;
                    case '\\':
                        sb.append("\\");
                        break;
                    case 'b':
                        sb.append("\b");
                        break;
                    case 'n':
                        sb.append("\n");
                        break;
                    case 'r':
                        sb.append("\r");
                        break;
                    case 't':
                        sb.append("\t");
                        break;
                    case '/':
                        sb.append("/");
                        break;
                    default:
                        // Unknown escape: keep the backslash and look for the next one
                        int next = StringsKt.indexOf(str, "\\", escapeIndex, false);
                        // Pointing i at the backslash makes the next copy include it, so an
                        // unknown pair such as \q passes through unchanged.
                        i = slashIndex;
                        slashIndex = next;
                        continue;
                }
                // Skips the backslash and its letter. For the four characters a\nb, the slash is
                // at 1 and resumeAt is 3, so b is copied after a real newline.
                int resumeAt = slashIndex + 2;
                slashIndex = StringsKt.indexOf(str, "\\", resumeAt, false);
                i = resumeAt;
            } catch (StringIndexOutOfBoundsException e) {
                // Trailing backslash is kept as is
                i = slashIndex;
                slashIndex = -1;
            }
        }
        String substring = str.substring(i);
        sb.append(substring);
        return sb.toString();
    }

    @NotNull
    public static String escape(@NotNull String str) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char charAt = str.charAt(i);
            if (charAt != '\n') {
                if (charAt != '\r') {
                    if (charAt != '\"') {
                        if (charAt != '\'') {
                            if (charAt != '\\') {
                                sb.append(charAt);
                            } else {
                                sb.append("\\\\");
                            }
                        } else {
                            sb.append("\\'");
                        }
                    } else {
                        sb.append("\\\"");
                    }
                } else {
                    sb.append("\\r");
                }
            } else {
                sb.append("\\n");
            }
        }
        return sb.toString();
    }

    @NotNull
    public static String toLiteral(@Nullable Object obj) {
        // Non-strings, null included, go through String.valueOf, so null gives the text null.
        // Strings are escaped and handed to ErrorLogger.concat with a quote on each side.
        if (!(obj instanceof String)) {
            return String.valueOf(obj);
        }
        return ErrorLogger.concat("\"", escape((String) obj), "\"");
    }

    public static int indexOfUnescaped(@NotNull String str, char c, int i) {
        int y = StringsKt.indexOf(str, c, i, false);
        // A match at 0 is returned without checking, as no character comes before it.
        if (y == 0) {
            return y;
        }
        // Loops while the match has a backslash right before it. For a, two backslashes and a
        // quote, the count reaches 2, which is even, so 3 is returned. For a, one backslash and a
        // quote, the count is 1, so the search resumes after the match.
        while (y != -1 && str.charAt(y - 1) == '\\') {
            // Count the backslashes right before the match; an even count means it is not escaped
            int backslashCount = 1;
            while (true) {
                // prevIndex drops below 0 at the start of the string; charAt then throws, and the
                // empty catch ends the count.
                int prevIndex = y - backslashCount - 1;
                try {
                    if (str.charAt(prevIndex) == '\\') {
                        backslashCount++;
                        continue;
                    }
                } catch (Exception e) {
                }
                if (backslashCount % 2 == 0) {
                    return y;
                }
                y++;
                y = StringsKt.indexOf(str, c, y, false);
                break;
            }
        }
        return y;
    }

    public static void logValues(Object... objArr) {
        String str = "";
        // Each non-null argument is appended after a comma, and Object[] arguments are flattened
        // one level. logValues(1, null, new Object[]{2, 3}) prints mlog:,1,2,3. Primitive arrays
        // are not Object[], so each prints as one value.
        for (Object obj : objArr) {
            if (obj != null) {
                if (!(obj instanceof Object[])) {
                    str = str + "," + obj;
                } else {
                    for (Object item : (Object[]) obj) {
                        str = str + "," + item;
                    }
                }
            }
        }
        System.out.print("mlog:" + str + "\n");
    }

    public static float toFloat(@Nullable Object obj) {
        if (obj instanceof Number) {
            return ((Number) obj).floatValue();
        }
        // Float.parseFloat throws NumberFormatException on non-numeric text. A parsed zero,
        // including -0, falls through to the final 0.0f.
        if (obj instanceof String) {
            float parseFloat = Float.parseFloat((String) obj);
            if (parseFloat != 0.0f) {
                return parseFloat;
            }
        } else if (obj instanceof NumNode) {
            return ((NumNode) obj).getValue().floatValue();
        }
        return 0.0f;
    }
}
