/*
 * Holds the fully qualified name of the platform-dependent annotation used by ClassFilter.
 */
package reflect.descriptors;

import kotlin.reflect.jvm.internal.impl.name.FqName;

import org.jetbrains.annotations.NotNull;

public final class PlatformDependentNames {
    @NotNull
    public static final FqName platformDependentId = new FqName("kotlin.internal.PlatformDependent");
}
