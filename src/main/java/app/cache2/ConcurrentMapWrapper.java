/*
 * Presents a thread-safe Map by sending every standard Map call straight to one ConcurrentHashMap
 * that starts with an initial capacity of 32. getOrCompute adds a lazy lookup on top of
 * computeIfAbsent: the factory block runs only when the key is missing, and its result is stored
 * and returned. Because state lives only in the inner map and that field is public, writes made
 * through the field and through this wrapper are seen by both.
 */
package app.cache2;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import cn.obsavan.apps.BookmarkToggleFunction;

import functions.Action;

import kotlin.jvm.internal.markers.KMutableMap;

import org.apache.commons.lang3.n;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConcurrentMapWrapper<Key, Value> implements Map<Key, Value>, KMutableMap {
    @NotNull
    public final ConcurrentHashMap<Key, Value> map = new ConcurrentHashMap<Key, Value>(32);

    /**
     * Wraps block twice before handing it to computeIfAbsent. For a key already present, the
     * stored value comes back without running it. ConcurrentHashMap stores nothing when the
     * mapping function yields null, and then null is returned.
     */
    public final Value getOrCompute(Key key, @NotNull Action<? extends Value> block) {
        BookmarkToggleFunction ff = new BookmarkToggleFunction(3, block);
        final Object computed = map.computeIfAbsent(key, (java.util.function.Function) new n(ff, 4));
        // The result is cast to Value unchecked, so a wrong type surfaces only where the caller
        // uses it.
        @SuppressWarnings("unchecked")
        final Value typedComputed = (Value) computed;
        return typedComputed;
    }

    @Override
    final public void clear() {
        map.clear();
    }

    @Override
    final public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    @Override
    final public boolean containsValue(Object value) {
        return map.containsValue(value);
    }

    @NotNull
    @Override
    final public Set<Map.Entry<Key, Value>> entrySet() {
        // Returns the inner map's live view, so removals through it change this map.
        return map.entrySet();
    }

    @Override
    final public boolean equals(@Nullable Object other) {
        // Compares the other object against the inner map, so a wrapper equals any Map holding the
        // same entries; hashCode also comes from the inner map, which keeps the two consistent.
        return other instanceof Map && other.equals(map);
    }

    @Nullable
    @Override
    final public Value get(Object key) {
        return map.get(key);
    }

    @Override
    final public int hashCode() {
        return map.hashCode();
    }

    @Override
    final public boolean isEmpty() {
        return map.isEmpty();
    }

    @NotNull
    @Override
    final public Set<Key> keySet() {
        return map.keySet();
    }

    @Nullable
    @Override
    final public Value put(Key key, Value value) {
        // ConcurrentHashMap rejects null keys and values with NullPointerException, and so does
        // this method.
        return map.put(key, value);
    }

    @Override
    final public void putAll(@NotNull Map<? extends Key, ? extends Value> from) {
        map.putAll(from);
    }

    @Override
    final public boolean remove(Object key, Object value) {
        // Removes only when the key is currently mapped to an equal value; returns whether it did.
        return map.remove(key, value);
    }

    @Nullable
    @Override
    final public Value remove(Object key) {
        return map.remove(key);
    }

    @Override
    final public int size() {
        return map.size();
    }

    @NotNull
    @Override
    final public String toString() {
        // Prints a fixed prefix followed by the inner map's contents.
        return "ConcurrentMapJvm by " + map;
    }

    @NotNull
    @Override
    final public Collection<Value> values() {
        return map.values();
    }

}
