/*
 * Iterable over a GeneratedDescriptor's element names. Each iterator() call starts a fresh
 * ArrayReverseIterator, which yields names from index 0 upward.
 */
package serialization;

import descriptors.GeneratedDescriptor;

import java.util.Iterator;

import kotlin.jvm.internal.markers.KMappedMarker;

public final class ReversedStringIterable implements Iterable<String>, KMappedMarker {
    public final GeneratedDescriptor source;

    public ReversedStringIterable(GeneratedDescriptor descriptor) {
        this.source = descriptor;
    }

    @Override
    public final Iterator<String> iterator() {
        return new ArrayReverseIterator(source);
    }
}
