/*
 * Gson type token that keeps the generic type ArrayList<Integer> for parsing.
 */
package cn.obsavan.apps.utils;

import java.util.ArrayList;

import com.google.gson.reflect.TypeToken;

public final class IntListToken extends TypeToken<ArrayList<Integer>> {
}
