package lookup;

import kotlin.reflect.jvm.internal.impl.descriptors.u;
import kotlin.reflect.jvm.internal.impl.incremental.components.NoLookupLocation;
import kotlin.reflect.jvm.internal.impl.name.f;

import org.jetbrains.annotations.NotNull;

import lookup.LookupTracker;

public final class LookupTrackerKt {
    /**
     * Nothing is recorded here. The calls only read values, and the location is read only when the
     * tracker is not DoNothing.
     */
    public static final void recordLookup(@NotNull LookupTracker tracker, @NotNull NoLookupLocation location, @NotNull u scopeOwner, @NotNull f name) {
        scopeOwner.c().b();
        name.b().getClass();
        if (tracker != LookupTracker.DoNothing.INSTANCE) {
            location.getLocation();
        }
    }
}
