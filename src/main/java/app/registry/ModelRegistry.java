/*
 * Groups decoder entries into lists keyed by a string and keeps the keys in first-seen order.
 * handlersFor returns the live list for a key and creates and registers it on first use, so
 * callers add entries directly to it. getMatching walks the keys in that order and collects
 * distinct resource classes from entries whose data class accepts the model class and whose
 * resource class is a subtype of the requested one. Both methods synchronize on the registry.
 */
package app.registry;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.ResourceDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class ModelRegistry {
    public final HashMap handlers = new HashMap();
    public final ArrayList keys = new ArrayList();

    public static final class Entry<T, R> {
        public final Class<R> resourceClass;
        public final ResourceDecoder<T, R> encoder;
        public final Class<T> dataClass;

        public Entry(@NonNull Class<T> dataClass, @NonNull Class<R> resourceClass, ResourceDecoder<T, R> encoder) {
            this.dataClass = dataClass;
            this.resourceClass = resourceClass;
            this.encoder = encoder;
        }
    }

    @NonNull
    public final synchronized List<Entry<?, ?>> handlersFor(@NonNull String model) {
        List<Entry<?, ?>> modelHandlers;

        // The contains check keeps each key once, so the order stays that of first use.
        if (!keys.contains(model)) {
            keys.add(model);
        }
        // The same list object is returned on every call, so entries added to it later are seen by
        // getMatching.
        modelHandlers = (List<Entry<?, ?>>) handlers.get(model);
        if (modelHandlers == null) {
            modelHandlers = new ArrayList<>();
            handlers.put(model, modelHandlers);
        }

        return modelHandlers;
    }

    @NonNull
    public final synchronized ArrayList getMatching(
            @NonNull Class<?> modelClass, @NonNull Class<?> resourceClass) {
        ArrayList matches = new ArrayList();
        Iterator it = keys.iterator();
        while (it.hasNext()) {
            List list = (List) this.handlers.get((String) it.next());
            // A key with no list in the public handlers map is skipped.
            if (list == null) continue;
            for (Object entry : list) {
                // The two checks run in opposite directions. With an entry for InputStream to
                // Bitmap, the model FileInputStream and the requested resource Object both pass,
                // so Bitmap is added.
                boolean isModel = ((Entry) entry).dataClass.isAssignableFrom(modelClass);
                boolean isResource = resourceClass.isAssignableFrom(((Entry) entry).resourceClass);
                if (isModel
                        && isResource
                        && !matches.contains(((Entry) entry).resourceClass)) {
                    matches.add(((Entry) entry).resourceClass);
                }
            }
        }
        return matches;
    }
}
