package app.util;

import kotlin.text.Regex;

public final class TextUtils2 {
    /**
     * Returns the length of input after every match of pattern is replaced with replacement. It is not
     * a count of matches.
     */
    public static int countMatches(String pattern, String input, String replacement) {
        return new Regex(pattern).replace(input, replacement).length();
    }

    public static String unsupported(StringBuilder sb, String str, String str2, String source, String target) {
        sb.append(str);
        sb.append(str2);
        sb.append(source);
        sb.append(target);
        return sb.toString();
    }

    public static StringBuilder concat(String str, String str2) {
        return new StringBuilder().append(str).append(str2);
    }

    /**
     * Always throws AssertionError and never returns normally.
     */
    public static void fail() {
        throw new AssertionError();
    }
}
