package cn.obsavan.apps.utils;

import java.util.ArrayList;

import reflect.ListTypeToken;

/**
 * Subclass that fixes the type argument ArrayList<Integer> so the list type can be read at
 * runtime.
 */
public final class IntListToken extends ListTypeToken<ArrayList<Integer>> {
}
