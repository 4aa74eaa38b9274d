/*
 * Lookup contract for a class's members and supertypes, keyed by class descriptor and, for
 * functions, by name. Every method returns a non-null collection, so callers can iterate results
 * without null checks.
 */
package reflect.descriptors;

import java.util.Collection;

import kotlin.collections.EmptyList;
import kotlin.reflect.jvm.internal.impl.descriptors.ClassConstructorDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.SimpleFunctionDescriptor;
import kotlin.reflect.jvm.internal.impl.name.Name;
import kotlin.reflect.jvm.internal.impl.types.KotlinType;

import org.jetbrains.annotations.NotNull;

public interface MemberScope2 {

    /**
     * Stateless shared scope that reports nothing for every class, for places that need a scope
     * but have no members to offer.
     */
    final class EmptyMemberScope implements MemberScope2 {
        @NotNull
        public static final EmptyMemberScope INSTANCE = new EmptyMemberScope();

        @Override
        @NotNull
        public final Collection<SimpleFunctionDescriptor> getContributedFunctions(@NotNull Name name, @NotNull ClassDescriptor descriptor) {
            // The shared Kotlin empty list is returned, so callers receive a list they cannot add
            // to.
            return EmptyList.INSTANCE;
        }

        @Override
        @NotNull
        public final Collection<ClassConstructorDescriptor> getConstructors(@NotNull ClassDescriptor descriptor) {
            return EmptyList.INSTANCE;
        }

        @Override
        @NotNull
        public final Collection<KotlinType> getSupertypes(@NotNull ClassDescriptor descriptor) {
            return EmptyList.INSTANCE;
        }

        @Override
        @NotNull
        public final Collection<Name> getFunctionNames(@NotNull ClassDescriptor descriptor) {
            return EmptyList.INSTANCE;
        }
    }

    /**
     * Returns the functions with this exact name that the scope contributes to the class.
     */
    @NotNull
    Collection<SimpleFunctionDescriptor> getContributedFunctions(@NotNull Name name, @NotNull ClassDescriptor descriptor);

    @NotNull
    Collection<ClassConstructorDescriptor> getConstructors(@NotNull ClassDescriptor descriptor);

    /**
     * Names from this method can be passed to getContributedFunctions to fetch the matching
     * descriptors.
     */
    @NotNull
    Collection<Name> getFunctionNames(@NotNull ClassDescriptor descriptor);

    @NotNull
    Collection<KotlinType> getSupertypes(@NotNull ClassDescriptor descriptor);
}
