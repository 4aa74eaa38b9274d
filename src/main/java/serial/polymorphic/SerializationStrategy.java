/*
 * Writes a value of type T to an Encoder; getDescriptor describes the serial form it produces.
 */
package serial.polymorphic;

import org.jetbrains.annotations.NotNull;

import serialization.SerialDescriptor;

import kotlinx.serialization.encoding.Encoder;

public interface SerializationStrategy<T> {
   @NotNull
   SerialDescriptor getDescriptor();

   void serialize(@NotNull Encoder encoder, T value);
}
