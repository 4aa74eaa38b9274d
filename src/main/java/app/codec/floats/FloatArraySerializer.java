/*
 * Serializes float arrays one element at a time, delegating element handling to FloatSerializer.
 * Decoding fills a FloatArrayBuilder: readElement grows its buffer, then stores the float at
 * position and advances it. toBuilder seeds a builder from an existing array. Encoding writes the
 * first size elements of the array in index order.
 */
package app.codec.floats;

import org.jetbrains.annotations.NotNull;

import serial.encoding.CompositeDecoder;
import serial.encoding.CompositeEncoder;
import serial.polymorphic.KSerializer;

 public final class FloatArraySerializer extends ExtensionPopupState<Float, float[], FloatArrayBuilder> {
    
     @NotNull public static final FloatArraySerializer INSTANCE = new FloatArraySerializer(FloatSerializer.INSTANCE);
    
     @Override public final int size(Object obj) {
          return ((float[]) obj).length;
         
    }
    
     @Override public final void readElement(CompositeDecoder decoder, int index, Object builder) {
          FloatArrayBuilder floatBuilder = (FloatArrayBuilder) builder;
          float value = decoder.decodeFloatElement(this.descriptor, index);
          // Growing the buffer before the write keeps position++ inside the buffer as elements
          // keep arriving.
          ArrayBuilders.ensureCapacity(floatBuilder);
          floatBuilder.buffer[floatBuilder.position++] = value;
         
    }
    
     @Override public final Object toBuilder(Object obj) {
          float[] array = (float[]) obj;
          FloatArrayBuilder floatBuilder = new FloatArrayBuilder();
          // The builder takes the given array as its buffer, and position is set to its length.
          // Any later decoded element lands after the existing ones, e.g. a 3-element array takes
          // its next value at index 3.
          floatBuilder.buffer = array;
          floatBuilder.position = array.length;
          floatBuilder.ensureCapacity(10);
          return floatBuilder;
         
    }
    
     @Override public final Object empty() {
          return new float[0];
         
    }
    
     @Override public final void writeElements(CompositeEncoder encoder, Object obj, int size) {
          // size comes from the caller and must not exceed the array's length, or the read throws
          // ArrayIndexOutOfBoundsException.
          for (int index = 0; index < size; index++) {
              encoder.encodeFloatElement(this.descriptor, index, ((float[]) obj)[index]);
         }
        
    }
    
    public FloatArraySerializer(KSerializer serializer) {
          super(serializer);
         
    }
}
