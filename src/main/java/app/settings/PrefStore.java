/*
 * Wraps reads and writes on one named SharedPreferences file, looked up in private mode through
 * the application context on every call. Reads fall back to the given default when the stored
 * value cannot be read, for example when the key holds another type. They then remove that key so
 * later reads start clean. Writes commit with apply, which updates memory at once and persists in
 * the background.
 */
package app.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import cn.obsavan.apps.App;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 封装 SharedPreferences 操作
 */
public final class PrefStore {
    /**
     * SharedPreferences file name; stores built with the same name read and write the same data.
     */
    @NotNull public final String prefName;

    public PrefStore(@NotNull String prefName) {
        this.prefName = prefName;
    }

    @SuppressLint("CommitPrefEdits")
    public int getInt2(int xml, @Nullable String xml_n) {
        try {
            return App.Companion.getContext()
                    .getSharedPreferences(prefName, Context.MODE_PRIVATE)
                    .getInt(xml_n, xml);
        } catch (Exception e) {
            // Reading a key stored as another type throws ClassCastException; once the key is
            // dropped, the next read returns xml without failing.
            App.Companion.getContext()
                    .getSharedPreferences(prefName, Context.MODE_PRIVATE)
                    .edit()
                    .remove(xml_n)
                    .apply();
            return xml;
        }
    }

    @SuppressLint("CommitPrefEdits")
    public boolean getBoolean(@Nullable String xml_n) {
        try {
            return App.Companion.getContext()
                    .getSharedPreferences(prefName, Context.MODE_PRIVATE)
                    .getBoolean(xml_n, true);
        } catch (Exception e) {
            App.Companion.getContext()
                    .getSharedPreferences(prefName, Context.MODE_PRIVATE)
                    .edit()
                    .remove(xml_n)
                    .apply();
            // Matches the default, so an unreadable entry also reads as true.
            return true;
        }
    }

    @SuppressLint("CommitPrefEdits")
    public void putInt(int i, @NotNull String s) {
        try {
            // Each call creates a new editor and commits it with apply.
            SharedPreferences.Editor edit = App.Companion.getContext()
                    .getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
            edit.putInt(s, i);
            edit.apply();
        } catch (Exception e) {
            App.Companion.getContext()
                    .getSharedPreferences(prefName, Context.MODE_PRIVATE)
                    .edit()
                    .remove(s);
        }
    }

    @SuppressLint("CommitPrefEdits")
    public void putBoolean(@Nullable String s, boolean b) {
        try {
            SharedPreferences.Editor edit = App.Companion.getContext()
                    .getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
            edit.putBoolean(s, b);
            edit.apply();
        } catch (Exception e) {
            App.Companion.getContext()
                    .getSharedPreferences(prefName, Context.MODE_PRIVATE)
                    .edit()
                    .remove(s);
        }
    }

    /**
     * Removes the key from this file whatever type of value it holds.
     */
    public void remove(@NotNull String s) {
        App.Companion.getContext()
                .getSharedPreferences(prefName, Context.MODE_PRIVATE)
                .edit()
                .remove(s)
                .apply();
    }
}
