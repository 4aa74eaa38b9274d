/*
 * Holds a map from MultiClassKey to LoadPath, an AtomicReference to one MultiClassKey and a shared
 * marker LoadPath. The class has no methods of its own.
 */
package app.registry;

import androidx.collection.ArrayMap;

import com.bumptech.glide.util.MultiClassKey;
import com.bumptech.glide.load.resource.transcode.UnitTranscoder;

import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public final class LoadPathCache {
    // Marker path built from Object types with no decoders.
    public static final LoadPath<?, ?, ?> EMPTY_LOAD_PATH =
            new LoadPath(Object.class, Object.class, Object.class,
                    Collections.singletonList(
                            new DecodePath<>(
                                    Object.class,
                                    Object.class,
                                    Object.class,
                                    Collections.emptyList(),
                                    new UnitTranscoder<>(), null)),
                    null);
    /**
     * androidx ArrayMap does no locking of its own, so concurrent access must be coordinated by
     * callers.
     */
    public final ArrayMap<MultiClassKey, LoadPath<?, ?, ?>> entries = new ArrayMap<>();
    /**
     * Allows one key to be read and replaced atomically without a lock.
     */
    public final AtomicReference<MultiClassKey> lastKey = new AtomicReference<>();
}
