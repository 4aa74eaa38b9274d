/*
 * Lookup contract for classes: whether a package holds a named classifier, all classes in a
 * package, or one class by id.
 */
package reflect.descriptors;

import java.util.Collection;

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor;
import kotlin.reflect.jvm.internal.impl.name.ClassId;
import kotlin.reflect.jvm.internal.impl.name.FqName;
import kotlin.reflect.jvm.internal.impl.name.Name;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ClassResolver {
    boolean containsClassifier(@NotNull FqName packageName, @NotNull Name name);

    @NotNull
    Collection<ClassDescriptor> getClassesInPackage(@NotNull FqName packageName);

    /**
     * Returns null when no class matches the id.
     */
    @Nullable
    ClassDescriptor findClass(@NotNull ClassId classId);
}
