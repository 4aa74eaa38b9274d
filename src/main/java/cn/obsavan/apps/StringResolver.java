/*
 * Resolves text that may point at a string resource. resolveString accepts a "str:" or "@string/"
 * prefix and looks up the rest by resource name. It returns the input unchanged when there is no
 * prefix or no match. resourceNameOf produces the "str:" form from a resource id, and
 * lookupStringById maps a key through a lazily built table.
 */
package cn.obsavan.apps;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StringResolver {
    @NotNull
    public static final ConcurrentHashMap<String, ConcurrentHashMap<String, String>> nameCache = new ConcurrentHashMap<>();
    @NotNull
    public static final kotlin.Lazy idMap = kotlin.LazyKt.lazy(new androidx.compose.foundation.text.a_2(6));

    public static String lookupStringById(String str) {
        if (str.length() != 0) {
            Integer num = (Integer) ((Map) idMap.getValue()).get(str);
            if (num != null) {
                return App.Companion.getString2(num.intValue());
            }
        }
        return null;
    }

    public static String lookupStringByName(String str) {
        if (str.length() != 0) {
            Context context = App.Companion.getContext();
            // getIdentifier returns 0 for an unknown name, which yields null here.
            int resourceValue = context.getResources().getIdentifier(str, "string", context.getPackageName());
            if (resourceValue != 0) {
                return App.Companion.getString2(resourceValue);
            }
        }
        return null;
    }

    @NotNull
    public static String resourceNameOf(int i) {
        String resourceEntryName;
        try {
            resourceEntryName = App.Companion.getContext().getResources().getResourceEntryName(i);
        } catch (Exception unused) {
            // An id with no resource entry gives "" rather than an exception.
            return "";
        }
        // For example, an entry named app_model yields "str:app_model", which resolveString turns
        // back into that string.
        return resourceEntryName.length() != 0 ? "str:".concat(resourceEntryName) : "";
    }

    @NotNull
    public static String resolveString(@Nullable String str) {
        if (str == null || str.length() == 0) {
            return "";
        }
        // Trimming only serves to find the prefix; for example, " str:app_model " looks up
        // app_model, while misses and unprefixed text return str unchanged and untrimmed.
        String strW = StringsKt.trim((CharSequence) str).toString();
        String strLookupStringByName = null;
        if (StringsKt.startsWith(strW, "str:", false)) {
            strLookupStringByName = lookupStringByName(StringsKt.removePrefix(strW, "str:"));
        } else if (StringsKt.startsWith(strW, "@string/", false)) {
            strLookupStringByName = lookupStringByName(StringsKt.removePrefix(strW, "@string/"));
        } else {
            return str;
        }
        return strLookupStringByName != null ? strLookupStringByName : str;
    }
}
