package cn.obsavan.page.extend;

import java.util.List;

import com.google.gson.reflect.TypeToken;

/**
 * Fixes TypeToken's type argument as List<String> in a concrete subclass.
 */
public final class StringListHolder extends TypeToken<List<String>> {
}
