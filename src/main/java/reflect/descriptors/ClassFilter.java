/*
 * Decides which deserialized functions of a class are kept, given the class and the candidate
 * function.
 */
package reflect.descriptors;

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor;
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.descriptors.DeserializedSimpleFunctionDescriptor;

import org.jetbrains.annotations.NotNull;

public interface ClassFilter {

    /**
     * Shared stateless instance that keeps every function.
     */
    final class AcceptAllFilter implements ClassFilter {
        @NotNull
        public static final AcceptAllFilter INSTANCE = new AcceptAllFilter();

        @Override
        public final boolean accept(@NotNull ClassDescriptor descriptor, @NotNull DeserializedSimpleFunctionDescriptor deserializedClass) {
            return true;
        }
    }

    /**
     * Drops functions carrying the annotation named by PlatformDependentNames.platformDependentId
     * and keeps all others, including ones with no annotations at all.
     */
    final class ExcludePlatformDependentFilter implements ClassFilter {
        @NotNull
        public static final ExcludePlatformDependentFilter INSTANCE = new ExcludePlatformDependentFilter();

        @Override
        public final boolean accept(@NotNull ClassDescriptor descriptor, @NotNull DeserializedSimpleFunctionDescriptor deserializedClass) {
            // The result is false exactly when hasAnnotation returns true for platformDependentId.
            return !deserializedClass.getAnnotations().hasAnnotation(PlatformDependentNames.platformDependentId);
        }
    }

    /**
     * Returns true to keep the function, false to drop it.
     */
    boolean accept(@NotNull ClassDescriptor descriptor, @NotNull DeserializedSimpleFunctionDescriptor deserializedClass);
}
