/*
 * Reads and writes one SharedPreferences file named at construction, and the companion forwards to
 * a single shared instance on the "setup" file. Every read goes through read, so a failing getter
 * returns the caller's default instead of throwing. Every write goes through write, which applies
 * the edit asynchronously.
 */
package cn.obsavan.apps.conf

import android.content.Context
import android.content.SharedPreferences

import cn.obsavan.apps.App

/**
 * 设置存储：封装 SharedPreferences。无参构造及静态方法使用 "setup" 文件，与 SetupPrefs 相同。
 * 取值出错（键存有其他类型的值）时返回默认值。
 */
open class ConfStore(val name: String = "setup") {

    /**
     * The preferences are looked up through App.getContext() on each call rather than held, so the
     * application context must exist before first use.
     */
    private fun prefs(): SharedPreferences = App.getContext().getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * Catches, for example, the ClassCastException SharedPreferences throws when the key holds a
     * value of another type, and returns def instead.
     */
    private inline fun <T> read(def: T, get: SharedPreferences.() -> T): T = try {
        prefs().get()
    } catch (e: Exception) {
        def
    }

    /**
     * apply() updates memory at once and writes to disk in the background, so a read right after a
     * write already sees the new value.
     */
    private inline fun write(put: SharedPreferences.Editor.() -> Unit) = prefs().edit().apply(put).apply()

    /**
     * A stored null string also yields def.
     */
    fun getString(key: String, def: String): String = read(def) { getString(key, def) ?: def }
    fun putString(key: String, value: String) = write { putString(key, value) }

    fun getBoolean(key: String, def: Boolean): Boolean = read(def) { getBoolean(key, def) }
    fun putBoolean(key: String, value: Boolean) = write { putBoolean(key, value) }

    /** 默认值在前，键在后 */
    fun getInt(def: Int, key: String): Int = read(def) { getInt(key, def) }
    /**
     * Takes the value before the key, in the same order as getInt.
     */
    fun putInt(value: Int, key: String) = write { putInt(key, value) }

    companion object {
        /**
         * Created on first use of any companion method.
         */
        private val setup by lazy { ConfStore() }

        fun putString(key: String, value: String) = setup.putString(key, value)
        fun getString(key: String, def: String): String = setup.getString(key, def)
        fun getBoolean(key: String, def: Boolean): Boolean = setup.getBoolean(key, def)
        fun putBoolean(key: String, value: Boolean) = setup.putBoolean(key, value)
        fun getInt(def: Int, key: String): Int = setup.getInt(def, key)
        fun putInt(value: Int, key: String) = setup.putInt(value, key)
    }
}
