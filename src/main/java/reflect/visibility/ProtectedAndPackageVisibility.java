package reflect.visibility;

import kotlin.reflect.jvm.internal.impl.descriptors.Visibilities;
import kotlin.reflect.jvm.internal.impl.descriptors.Visibility;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProtectedAndPackageVisibility extends Visibility {
   /**
    * The shared instance passes isPublicApi true, while PackageVisibility passes false.
    */
   @NotNull
   public static final ProtectedAndPackageVisibility PROTECTED_AND_PACKAGE = new ProtectedAndPackageVisibility("protected_and_package", true);

   public ProtectedAndPackageVisibility(String name, boolean isPublicApi) {
      super(name, isPublicApi);
   }

   @Override
   @Nullable
   public Integer compareTo(@NotNull Visibility other) {
      if (this.equals(other)) {
         return Integer.valueOf(0);
      } else if (other == Visibilities.Internal.INSTANCE) {
         // null means the two visibilities cannot be ordered against each other.
         return null;
      } else {
         // Otherwise this matches the package rule: 1 for the two private visibilities, -1 for the rest.
         return other != Visibilities.Private.INSTANCE && other != Visibilities.PrivateToThis.INSTANCE ? -1 : 1;
      }
   }

   @Override
   public String getInternalDisplayName() {
      return "protected/*protected and package*/";
   }

   @Override
   public Visibility normalize() {
      return Visibilities.Protected.INSTANCE;
   }
}
