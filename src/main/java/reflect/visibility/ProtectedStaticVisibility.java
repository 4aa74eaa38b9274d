package reflect.visibility;

import kotlin.reflect.jvm.internal.impl.descriptors.Visibilities;
import kotlin.reflect.jvm.internal.impl.descriptors.Visibility;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the inherited comparison and only overrides the rendered text and normalize().
 */
public final class ProtectedStaticVisibility extends Visibility {
   /**
    * The single shared instance passes isPublicApi true, the same flag the protected-and-package
    * visibility uses.
    */
   @NotNull
   public static final ProtectedStaticVisibility PROTECTED_STATIC = new ProtectedStaticVisibility("protected_static", true);

   public ProtectedStaticVisibility(String name, boolean isPublicApi) {
      super(name, isPublicApi);
   }

   @Override
   public String getInternalDisplayName() {
      return "protected/*protected static*/";
   }

   @Override
   public Visibility normalize() {
      return Visibilities.Protected.INSTANCE;
   }
}
