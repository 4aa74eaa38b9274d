/*
 * Serializer for a class hierarchy rooted at baseClass. Its descriptor is built lazily by
 * SwitchAction kind 12 on the first getDescriptor call and then kept. In PUBLICATION mode,
 * concurrent first calls may each run the initializer, but all of them get the one value that was
 * stored first.
 */
package serial.polymorphic;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.collections.EmptyList;
import kotlin.reflect.KClass;

import org.jetbrains.annotations.NotNull;

import app.codec.floats.AbstractFloatCodec;
import dispatch.SwitchAction;
import serialization.SerialDescriptor;

public final class PolymorphicSerializer<T> extends AbstractFloatCodec {
   @NotNull
   public final KClass<T> baseClass;
   @NotNull
   public final EmptyList annotations;
   @NotNull
   public final Object lazyDescriptor;

   public PolymorphicSerializer(@NotNull KClass<T> baseClass) {
      super(1);
      this.baseClass = baseClass;
      // annotations is always the empty list in this class.
      this.annotations = EmptyList.INSTANCE;
      this.lazyDescriptor = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new SwitchAction(this, 12));
   }

   @NotNull
   @Override
   public SerialDescriptor getDescriptor() {
      // lazyDescriptor is typed Object, so it is cast back to the Lazy made in the constructor
      // before the value is read.
      return (SerialDescriptor)((Lazy)this.lazyDescriptor).getValue();
   }

   @NotNull
   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      // toString shows only the base class, with the fixed
      // kotlinx.serialization.PolymorphicSerializer prefix.
      builder.append("kotlinx.serialization.PolymorphicSerializer(baseClass: ");
      builder.append(this.baseClass);
      builder.append(')');
      return builder.toString();
   }
}
