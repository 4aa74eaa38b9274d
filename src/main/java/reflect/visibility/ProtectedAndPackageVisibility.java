package reflect.visibility;

import java.util.Map;

import kotlin.reflect.jvm.internal.impl.descriptors.q0;
import kotlin.reflect.jvm.internal.impl.descriptors.r0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Singleton passed true to the base constructor, unlike the package one.
 */
public final class ProtectedAndPackageVisibility extends r0 {
   @NotNull
   public static final ProtectedAndPackageVisibility PROTECTED_AND_PACKAGE = new ProtectedAndPackageVisibility("protected_and_package", true);

   public ProtectedAndPackageVisibility(String name, boolean isPublicApi) {
      super(name, isPublicApi);
   }

   @Override
   @Nullable
   public Integer a(@NotNull r0 other) {
      if (this.equals(other)) {
         return Integer.valueOf(0);
      } else if (other == q0.b_2.c) {
         return null;
      } else {
         Map<r0, Integer> orderedVisibilities = q0.a;
         // Otherwise this matches the package rule: 1 for the two q0 values, -1 for the rest.
         return other != q0.e.c && other != q0.f.c ? -1 : 1;
      }
   }

   @Override
   public String b() {
      return "protected/*protected and package*/";
   }

   @Override
   public r0 c() {
      return q0.g.c;
   }
}
