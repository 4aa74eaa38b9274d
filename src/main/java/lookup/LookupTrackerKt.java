/*
 * Evaluates the scope owner's qualified name, the name string and, unless the tracker is the
 * DO_NOTHING instance, the location. None of these values is stored or passed on.
 */
package lookup;

import kotlin.reflect.jvm.internal.impl.descriptors.PackageFragmentDescriptor;
import kotlin.reflect.jvm.internal.impl.incremental.components.LookupTracker;
import kotlin.reflect.jvm.internal.impl.incremental.components.NoLookupLocation;
import kotlin.reflect.jvm.internal.impl.name.Name;

import org.jetbrains.annotations.NotNull;

public final class LookupTrackerKt {
    public static final void recordLookup(@NotNull LookupTracker tracker, @NotNull NoLookupLocation location, @NotNull PackageFragmentDescriptor scopeOwner, @NotNull Name name) {
        scopeOwner.getFqName().asString();
        name.asString().getClass();
        if (tracker != LookupTracker.DO_NOTHING.INSTANCE) {
            location.getLocation();
        }
    }
}
