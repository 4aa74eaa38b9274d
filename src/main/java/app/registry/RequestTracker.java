/*
 * Holds two untyped references. One constructor stores a FileHost in pending and an
 * ActionDispatcher in cache. The other fills them with a new AtomicReference and ArrayMap.
 */
package app.registry;

import androidx.collection.ArrayMap;

import app.action3.ActionDispatcher;
import app.editor.FileHost;

import java.util.concurrent.atomic.AtomicReference;

public final class RequestTracker {
    public final Object cache;
    public final Object pending;

    public RequestTracker(FileHost fileCache, ActionDispatcher impl) {
        pending = fileCache;
        cache = impl;
    }

    public RequestTracker() {
        pending = new AtomicReference();
        cache = new ArrayMap();
    }
}
