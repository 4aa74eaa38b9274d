package reflect.visibility;

import kotlin.reflect.jvm.internal.impl.descriptors.Visibilities;
import kotlin.reflect.jvm.internal.impl.descriptors.Visibility;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PackageVisibility extends Visibility {
   @NotNull
   public static final PackageVisibility PACKAGE_VISIBILITY = new PackageVisibility("package", false);

   public PackageVisibility(String name, boolean isPublicApi) {
      super(name, isPublicApi);
   }

   @Override
   @Nullable
   public Integer compareTo(@NotNull Visibility other) {
      // This is an identity check, so only the shared PACKAGE_VISIBILITY instance compares as 0;
      // another instance falls to the rule below.
      if (this == other) {
         return Integer.valueOf(0);
      } else {
         // A positive result means this is wider than other. So this gives 1 against Private or
         // PrivateToThis, and -1 against, for example, Public or Protected.
         return other != Visibilities.Private.INSTANCE && other != Visibilities.PrivateToThis.INSTANCE ? -1 : 1;
      }
   }

   @Override
   public String getInternalDisplayName() {
      return "public/*package*/";
   }

   @Override
   public Visibility normalize() {
      return Visibilities.Protected.INSTANCE;
   }
}
