/*
 * Serializer for a single float. It describes itself as the primitive "kotlin.Float" of FloatKind,
 * reads values with decodeFloat, and writes any Number narrowed to float.
 */
package app.codec.floats;

import org.jetbrains.annotations.NotNull;

import serial.encoding.Decoder;
import serial.encoding.Encoder;
import serial.polymorphic.KSerializer;

import serialization.PrimitiveKind;
import serialization.SerialDescriptor;

 public final class FloatSerializer implements KSerializer {
    
     @NotNull public static final FloatSerializer INSTANCE = new FloatSerializer();
    
     @NotNull public static final PopupStatus descriptor = new PopupStatus("kotlin.Float", PrimitiveKind.FloatKind.INSTANCE);
    
     @Override public final Object deserialize(Decoder decoder) {
          return decoder.decodeFloat();
         
    }
    
     @Override
     @NotNull
     public final SerialDescriptor getDescriptor() {
          return descriptor;
         
    }
    
     @Override public final void serialize(Encoder encoder, Object value) {
          // Any Number is accepted and narrowed, e.g. Integer 3 is written as 3.0f and a Double
          // 0.1 loses precision; a null or non-Number value throws.
          encoder.encodeFloat(((Number) value).floatValue());
         
    }
}
