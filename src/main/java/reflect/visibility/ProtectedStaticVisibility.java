package reflect.visibility;

import kotlin.reflect.jvm.internal.impl.descriptors.q0;
import kotlin.reflect.jvm.internal.impl.descriptors.r0;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the inherited comparison and only overrides the rendered text and c().
 */
public final class ProtectedStaticVisibility extends r0 {
   @NotNull
   public static final ProtectedStaticVisibility PROTECTED_STATIC = new ProtectedStaticVisibility("protected_static", true);

   public ProtectedStaticVisibility(String name, boolean isPublicApi) {
      super(name, isPublicApi);
   }

   @Override
   public String b() {
      return "protected/*protected static*/";
   }

   @Override
   public r0 c() {
      return q0.g.c;
   }
}
