package reflect.descriptors;

import kotlin.reflect.jvm.internal.impl.name.b_2;
import kotlin.reflect.jvm.internal.impl.types.a0_2;

import org.jetbrains.annotations.NotNull;

public interface TypeMapper {

    /**
     * Returns the given type unchanged and ignores the class id.
     */
    final class IdentityTypeMapper implements TypeMapper {
        @NotNull
        public static final IdentityTypeMapper INSTANCE = new IdentityTypeMapper();

        @Override
        @NotNull
        public final a0_2 transformType(@NotNull b_2 classId, @NotNull a0_2 type) {
            return type;
        }
    }

    /**
     * Maps a type seen for the given class id. Must not return null.
     */
    @NotNull
    a0_2 transformType(@NotNull b_2 classId, @NotNull a0_2 type);
}
