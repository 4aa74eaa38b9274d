/*
 * Keeps a list of data class and encoder pairs and returns the encoder of the first entry whose
 * class is the requested class or a supertype of it. Lookup synchronizes on the registry.
 */
package app.registry;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.ResourceEncoder;

import java.util.ArrayList;

public final class EncoderRegistry {
    public final ArrayList entries = new ArrayList();

    public static final class Entry<T> {
        public final Class<T> dataClass;
        public final ResourceEncoder<T> encoder;

        public Entry(@NonNull Class<T> dataClass, @NonNull ResourceEncoder<T> encoder) {
            this.dataClass = dataClass;
            this.encoder = encoder;
        }
    }

    @Nullable
    public final synchronized <Z> ResourceEncoder<Z> findEncoder(@NonNull Class<Z> dataClass) {
        for (Entry entry : (ArrayList<Entry>) this.entries) {
            // Order matters, because an early entry for a supertype shadows later ones. For
            // example, a CharSequence entry matches a lookup for String.
            if (entry.dataClass.isAssignableFrom(dataClass)) {
                return entry.encoder;
            }
        }
        // Returns null when nothing matches, including when the list is empty.
        return null;
    }
}
