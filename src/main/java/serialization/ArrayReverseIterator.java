/*
 * Iterates a descriptor's elementNames from index 0 up to elementsCount minus one; remove is
 * refused.
 */
package serialization;

import descriptors.DescriptorBase;
import descriptors.GeneratedDescriptor;

import java.util.Iterator;

import kotlin.jvm.internal.markers.KMappedMarker;

public final class ArrayReverseIterator implements Iterator, KMappedMarker {
    public final GeneratedDescriptor array;
    public int index;

    public ArrayReverseIterator(GeneratedDescriptor descriptor) {
        this.array = descriptor;
        this.index = descriptor.elementsCount;
    }

    @Override
    public final boolean hasNext() {
        return index > 0;
    }

    @Override
    public final Object next() {
        DescriptorBase values = this.array;
        // index counts down while i counts up. With a count of 3, index 3, 2 and 1 give elements
        // 0, 1 and 2.
        int i = values.elementsCount - index--;
        return values.elementNames[i];
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
