package reflect.descriptors;

import java.util.Collection;

import kotlin.collections.EmptyList;
import kotlin.reflect.jvm.internal.impl.descriptors.c_2;
import kotlin.reflect.jvm.internal.impl.descriptors.d;
import kotlin.reflect.jvm.internal.impl.descriptors.g0;
import kotlin.reflect.jvm.internal.impl.name.f;
import kotlin.reflect.jvm.internal.impl.types.v_2;

import org.jetbrains.annotations.NotNull;

/**
 * Member lookups for a descriptor. Every method returns a collection, never null.
 */
public interface MemberScope2 {

    /**
     * Shared stateless instance that answers every query with the empty list.
     */
    final class EmptyMemberScope implements MemberScope2 {
        @NotNull
        public static final EmptyMemberScope INSTANCE = new EmptyMemberScope();

        /**
         * Empty no matter which name or descriptor is passed.
         */
        @Override
        @NotNull
        public final Collection<g0> getContributedFunctions(@NotNull f name, @NotNull d descriptor) {
            return EmptyList.INSTANCE;
        }

        @Override
        @NotNull
        public final Collection<c_2> getConstructors(@NotNull d descriptor) {
            return EmptyList.INSTANCE;
        }

        @Override
        @NotNull
        public final Collection<v_2> getSupertypes(@NotNull d descriptor) {
            return EmptyList.INSTANCE;
        }

        @Override
        @NotNull
        public final Collection<f> getFunctionNames(@NotNull d descriptor) {
            return EmptyList.INSTANCE;
        }
    }

    /**
     * An empty result means no match was found.
     */
    @NotNull
    Collection<g0> getContributedFunctions(@NotNull f name, @NotNull d descriptor);

    @NotNull
    Collection<c_2> getConstructors(@NotNull d descriptor);

    @NotNull
    Collection<f> getFunctionNames(@NotNull d descriptor);

    @NotNull
    Collection<v_2> getSupertypes(@NotNull d descriptor);
}
