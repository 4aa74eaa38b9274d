/*
 * Holds a volatile reference that starts as an empty map and answers lookups by reading that
 * reference as a Map, so readers on any thread see the latest assigned map.
 */
package app.cache2;

import app.cache.CacheUtils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CurrentMapHolder<K, V> {
    @NotNull
    private volatile Object current = MapsKt.emptyMap();

    static {
        AtomicReferenceFieldUpdater.newUpdater(CurrentMapHolder.class, Object.class, "current");
    }

    @Nullable
    public final Object lookup(    @NotNull CacheUtils k) {
        // Casts the field to a raw Map on every call; a ClassCastException follows if current ever
        // holds something else.
        return ((Map) this.current).get(k);
    }
}
