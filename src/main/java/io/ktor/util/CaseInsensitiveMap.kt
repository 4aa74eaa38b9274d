/*
 * Wraps a LinkedHashMap so that every keyed operation (containsKey, get, put, putAll, remove)
 * first passes the incoming String through f and then works on the converted key in store.
 * Value-only operations (containsValue, isEmpty, size, clear, values) go straight to store. The
 * entries and keys views are built by m from store's own views plus two helper objects.
 */
package io.ktor.util

import app.browser.CallbackDispatcher
import cn.obsavan.apps.utils.MultiActionFunction
import cn.obsavan.extend.jian.ActionDispatcher
import cn.obsavan.gecko.CallbackAdapter

public class CaseInsensitiveMap<Value : Any> : MutableMap<String, Value> {
    /**
     * Backing map keyed by f; being a LinkedHashMap, it iterates in first-insertion order of the
     * converted keys.
     */
    val store = LinkedHashMap<f, Value>()

    override fun clear() {
        store.clear()
    }

    override fun containsKey(key: String): Boolean = store.containsKey(f(key))

    override fun containsValue(value: Value): Boolean = store.containsValue(value)

    /**
     * Equal only to another CaseInsensitiveMap whose store is equal, so a plain Map holding the
     * same pairs compares unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (other is CaseInsensitiveMap<*>) {
            return other.store == store
        }
        return false
    }

    override fun get(key: String): Value? {
        return store[f(key)]
    }

    override fun hashCode(): Int = store.hashCode()

    override fun isEmpty(): Boolean = store.isEmpty()
    override val entries: MutableSet<MutableMap.MutableEntry<String, Value>> get() = m(store.entries, MultiActionFunction(29), CallbackAdapter(10))
    override val keys: MutableSet<String> get() = m(store.keys, ActionDispatcher(10), CallbackDispatcher(27))
    /**
     * Returns store's live view, so removing through it removes entries from this map.
     */
    override val values: MutableCollection<Value> get() = store.values
    override fun put(key: String, value: Value): Value? {
        return store.put(f(key), value)
    }

    override fun putAll(from: Map<out String, Value>) {
        for ((k, v) in from) {
            store[f(k)] = v
        }
    }

    override fun remove(key: String): Value? {
        return store.remove(f(key))
    }

    override val size: Int get() = store.size
}
