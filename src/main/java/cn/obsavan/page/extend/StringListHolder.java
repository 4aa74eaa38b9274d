package cn.obsavan.page.extend;

import java.util.List;

import types.GenericType;

/**
 * Fixes GenericType's type argument as List<String> in a concrete subclass.
 */
public final class StringListHolder extends GenericType<List<String>> {
}
