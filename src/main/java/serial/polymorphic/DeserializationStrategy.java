/*
 * Reads a value of type T from a Decoder; getDescriptor describes the serial form it expects.
 */
package serial.polymorphic;

import org.jetbrains.annotations.NotNull;

import kotlinx.serialization.encoding.Decoder;

import serialization.SerialDescriptor;

public interface DeserializationStrategy<T> {
   @NotNull
   SerialDescriptor getDescriptor();

   T deserialize(@NotNull Decoder decoder);
}
