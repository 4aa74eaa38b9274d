/*
 * Declares nine stateless SerialKind variants for boolean, byte, char, short, int, long, float,
 * double and string values. Each variant is reached through its INSTANCE field. None has fields or
 * methods of its own, so code tells kinds apart by class or by identity with INSTANCE.
 */
package serialization;

import org.jetbrains.annotations.NotNull;

public abstract class PrimitiveKind extends SerialKind {
   /**
    * Each INSTANCE is created once, when its nested class is first initialized.
    */
   public static final class BooleanKind extends PrimitiveKind {
      @NotNull
      public static final BooleanKind INSTANCE = new BooleanKind();
   }

   public static final class ByteKind extends PrimitiveKind {
      @NotNull
      public static final ByteKind INSTANCE = new ByteKind();
   }

   public static final class CharKind extends PrimitiveKind {
      @NotNull
      public static final CharKind INSTANCE = new CharKind();
   }

   public static final class ShortKind extends PrimitiveKind {
      @NotNull
      public static final ShortKind INSTANCE = new ShortKind();
   }

   public static final class IntKind extends PrimitiveKind {
      @NotNull
      public static final IntKind INSTANCE = new IntKind();
   }

   public static final class LongKind extends PrimitiveKind {
      @NotNull
      public static final LongKind INSTANCE = new LongKind();
   }

   public static final class FloatKind extends PrimitiveKind {
      @NotNull
      public static final FloatKind INSTANCE = new FloatKind();
   }

   public static final class DoubleKind extends PrimitiveKind {
      @NotNull
      public static final DoubleKind INSTANCE = new DoubleKind();
   }

   public static final class StringKind extends PrimitiveKind {
      @NotNull
      public static final StringKind INSTANCE = new StringKind();
   }
}
