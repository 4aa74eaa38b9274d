/*
 * Declares four singleton SerialKind variants for class, list, map and object structures, each
 * used through its INSTANCE. buildSerialDescriptor refuses ClassKind.INSTANCE, which
 * buildClassSerialDescriptor supplies itself.
 */
package serialization;

import org.jetbrains.annotations.NotNull;

public abstract class StructureKind extends SerialKind {
   public static final class ClassKind extends StructureKind {
      @NotNull
      public static final ClassKind INSTANCE = new ClassKind();
   }

   public static final class ListKind extends StructureKind {
      @NotNull
      public static final ListKind INSTANCE = new ListKind();
   }

   public static final class MapKind extends StructureKind {
      @NotNull
      public static final MapKind INSTANCE = new MapKind();
   }

   public static final class ObjectKind extends StructureKind {
      @NotNull
      public static final ObjectKind INSTANCE = new ObjectKind();
   }
}
