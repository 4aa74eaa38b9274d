package reflect.descriptors;

import kotlin.reflect.jvm.internal.impl.descriptors.d;
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.descriptors.h;

import org.jetbrains.annotations.NotNull;

/**
 * Returning true keeps the class, and false drops it.
 */
public interface ClassFilter {

    /**
     * Keeps every class.
     */
    final class AcceptAllFilter implements ClassFilter {
        @NotNull
        public static final AcceptAllFilter INSTANCE = new AcceptAllFilter();

        @Override
        public final boolean accept(@NotNull d descriptor, @NotNull h deserializedClass) {
            return true;
        }
    }

    /**
     * Drops classes whose annotations report the PlatformDependent name.
     */
    final class ExcludePlatformDependentFilter implements ClassFilter {
        @NotNull
        public static final ExcludePlatformDependentFilter INSTANCE = new ExcludePlatformDependentFilter();

        @Override
        public final boolean accept(@NotNull d descriptor, @NotNull h deserializedClass) {
            // The result is false exactly when Q returns true for platformDependentId.
            return !deserializedClass.getAnnotations().Q(PlatformDependentNames.platformDependentId);
        }
    }

    boolean accept(@NotNull d descriptor, @NotNull h deserializedClass);
}
