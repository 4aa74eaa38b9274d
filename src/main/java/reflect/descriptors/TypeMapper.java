/*
 * Rewrites a type that belongs to a given class id; implementations may return the same type
 * unchanged.
 */
package reflect.descriptors;

import kotlin.reflect.jvm.internal.impl.name.ClassId;
import kotlin.reflect.jvm.internal.impl.types.SimpleType;

import org.jetbrains.annotations.NotNull;

public interface TypeMapper {

    /**
     * Shared stateless mapper that returns every type as given and ignores the class id.
     */
    final class IdentityTypeMapper implements TypeMapper {
        @NotNull
        public static final IdentityTypeMapper INSTANCE = new IdentityTypeMapper();

        @Override
        @NotNull
        public final SimpleType transformType(@NotNull ClassId classId, @NotNull SimpleType type) {
            return type;
        }
    }

    @NotNull
    SimpleType transformType(@NotNull ClassId classId, @NotNull SimpleType type);
}
