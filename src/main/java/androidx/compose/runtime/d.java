/*
 * Joins str and obj's text, e.g. ("x", 3) gives "x3".
 */
package androidx.compose.runtime;

public final class d {
    public static String a(Object obj, String str) {
        return new StringBuilder(str).append(obj).toString();
    }
}
