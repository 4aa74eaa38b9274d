package reflect.visibility;

import java.util.Map;

import kotlin.reflect.jvm.internal.impl.descriptors.q0;
import kotlin.reflect.jvm.internal.impl.descriptors.r0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shared singleton for package visibility, named "package" and passed false to the base
 * constructor.
 */
public final class PackageVisibility extends r0 {
   @NotNull
   public static final PackageVisibility PACKAGE_VISIBILITY = new PackageVisibility("package", false);

   public PackageVisibility(String name, boolean isPublicApi) {
      super(name, isPublicApi);
   }

   @Override
   @Nullable
   public Integer a(@NotNull r0 other) {
      if (this == other) {
         return Integer.valueOf(0);
      } else {
         Map<r0, Integer> orderedVisibilities = q0.a;
         return other != q0.e.c && other != q0.f.c ? -1 : 1;
      }
   }

   @Override
   public String b() {
      return "public/*package*/";
   }

   @Override
   public r0 c() {
      return q0.g.c;
   }
}
