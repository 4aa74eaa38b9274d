package app.registry;

import androidx.collection.ArrayMap;

import app.cache.CacheKey;
import app.transcode.UnitTranscoder;

import com.bumptech.glide.load.engine.i_2;
import com.bumptech.glide.load.engine.q;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Maps cache keys to load paths and keeps the most recent key alongside them.
 */
public final class LoadPathCache {
    // Marker path built from Object types with no decoders.
    public static final q<?, ?, ?> EMPTY_LOAD_PATH =
            new q(Object.class, Object.class, Object.class,
                    Collections.singletonList(
                            new i_2<>(
                                    Object.class,
                                    Object.class,
                                    Object.class,
                                    Collections.emptyList(),
                                    new UnitTranscoder<>(), null)),
                    null);
    /**
     * ArrayMap has no synchronization of its own, so threads sharing entries need an outside lock.
     */
    public final ArrayMap<CacheKey, q<?, ?, ?>> entries = new ArrayMap<>();
    /**
     * Reads and writes of this one key are atomic, but keeping it in step with entries is not.
     */
    public final AtomicReference<CacheKey> lastKey = new AtomicReference<>();
}
