package reflect.descriptors;

import kotlin.reflect.jvm.internal.impl.name.c_2;

import org.jetbrains.annotations.NotNull;

public final class PlatformDependentNames {
    /**
     * Fully qualified annotation name that ExcludePlatformDependentFilter looks up.
     */
    @NotNull
    public static final c_2 platformDependentId = new c_2("kotlin.internal.PlatformDependent");
}
