package reflect.descriptors;

import java.util.Collection;

import kotlin.reflect.jvm.internal.impl.descriptors.d;
import kotlin.reflect.jvm.internal.impl.name.b_2;
import kotlin.reflect.jvm.internal.impl.name.c_2;
import kotlin.reflect.jvm.internal.impl.name.f;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Class lookups by package and by class id.
 */
public interface ClassResolver {
    boolean containsClassifier(@NotNull c_2 packageName, @NotNull f name);

    @NotNull
    Collection<d> getClassesInPackage(@NotNull c_2 packageName);

    /**
     * Returns null when no class matches the given id.
     */
    @Nullable
    d findClass(@NotNull b_2 classId);
}
