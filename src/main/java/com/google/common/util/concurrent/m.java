package com.google.common.util.concurrent;

import com.google.common.base.Supplier;

import java.util.concurrent.Callable;

import org.apache.commons.compress.archivers.zip.ParallelScatterZipCreator;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntryRequest;
import org.apache.commons.lang3.concurrent.Computable;
import org.apache.commons.lang3.concurrent.Memoizer;

/**
 * Holds two captured objects and, when called, routes them to one of three static calls chosen by
 * kind. call() declares Exception, so checked failures from any branch reach whoever runs it.
 */
public final class m implements Callable {
    // selects the branch taken in call()
    public final int a;
    public final Object b;
    public final Object c;

    public m(Object value, Object other, int kind) {
        this.a = kind;
        this.b = value;
        this.c = other;
    }

    @Override
    public final Object call() throws Exception {
        switch (a) {
            case 0:
                // Kind 0 needs b to be a Supplier and c a Callable.
                return Callables.c((Supplier) b, (Callable) c);

            case 1:
                // Kind 1 needs a ParallelScatterZipCreator and a ZipArchiveEntryRequest.
                return ParallelScatterZipCreator.b((ParallelScatterZipCreator) b, (ZipArchiveEntryRequest) c);

            // Every other kind treats b as a Computable and passes c uncast.
            default:
                return Memoizer.b((Computable) b, c);
        }
    }
}
