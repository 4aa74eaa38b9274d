/*
 * Static helpers over the fixed "setup" SharedPreferences file, reached through the application
 * context. Each getter starts from the caller's default and returns the stored value when the read
 * succeeds. On a failed read it removes the key and returns the default unchanged. Each putter
 * writes one key and commits with apply.
 */
package app.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import cn.obsavan.apps.App;

public class SetupPrefs {
    @SuppressLint("CommitPrefEdits")
    public static int getSetupInt(int def, String xml_n) {
        // Keeping def in a local lets the catch branch return it, because the assignment in try
        // never completed. Example: getSetupInt(5, key) on a key that holds a String throws
        // ClassCastException and returns 5.
        int xml = def;
        try {
            xml = App.Companion.getContext().getSharedPreferences("setup", Context.MODE_PRIVATE).getInt(xml_n, xml);
        }catch (Exception e){
            // With the bad entry deleted, the next read of this key returns def without throwing.
            App.Companion.getContext().getSharedPreferences("setup", Context.MODE_PRIVATE).edit().remove(xml_n).apply();
            return xml;
        }
        return xml;
    }

    @SuppressLint("CommitPrefEdits")
    public static String getSetupString(String xml_n, String def) {
        String xml = def;
        try {
            // When the key is absent, the def passed in is returned as it is, even if def is null.
            xml = App.Companion.getContext().getSharedPreferences("setup", Context.MODE_PRIVATE).getString(xml_n, xml);
        }catch (Exception e){
            App.Companion.getContext().getSharedPreferences("setup", Context.MODE_PRIVATE).edit().remove(xml_n).apply();
            return xml;
        }
        return xml;
    }

    @SuppressLint("CommitPrefEdits")
    public static boolean getSetupBoolean(String xml_n, boolean def) {

        boolean xml = def;
        try {
            // Same read-or-reset pattern as getSetupInt, with def also returned for an absent key.
            xml = App.Companion.getContext().getSharedPreferences("setup", Context.MODE_PRIVATE).getBoolean(xml_n, xml);
        }catch (Exception e){
            App.Companion.getContext().getSharedPreferences("setup", Context.MODE_PRIVATE).edit().remove(xml_n).apply();
            return xml;
        }
        return xml;


    }

    @SuppressLint("CommitPrefEdits")
    public static void putSetupInt(int i, String s) {
        try {
            // Editor changes stay pending until apply, which applies them in memory and writes
            // them to disk in the background.
            SharedPreferences.Editor edit = App.Companion.getContext().getSharedPreferences("setup", Context.MODE_PRIVATE).edit();
            edit.putInt(s, i);
            edit.apply();
        }catch (Exception e){
            App.Companion.getContext().getSharedPreferences("setup", Context.MODE_PRIVATE).edit().remove(s);
        }
    }

    @SuppressLint("CommitPrefEdits")
    public static void putSetupString(String s, String s2) {
        try {
            SharedPreferences.Editor edit = App.Companion.getContext().getSharedPreferences("setup", Context.MODE_PRIVATE).edit();
            // For SharedPreferences, a null s2 passed to putString removes the key instead of
            // storing a value.
            edit.putString(s, s2);
            edit.apply();
        }catch (Exception e){
            App.Companion.getContext().getSharedPreferences("setup", Context.MODE_PRIVATE).edit().remove(s);
        }
    }

    @SuppressLint("CommitPrefEdits")
    public static void putSetupBoolean(String s, boolean b) {

        try {
            SharedPreferences.Editor edit = App.Companion.getContext().getSharedPreferences("setup", Context.MODE_PRIVATE).edit();
            // Booleans follow the same single-key write and apply as the other putters.
            edit.putBoolean(s, b);
            edit.apply();
        }catch (Exception e){
            App.Companion.getContext().getSharedPreferences("setup", Context.MODE_PRIVATE).edit().remove(s);
        }
    }
}
