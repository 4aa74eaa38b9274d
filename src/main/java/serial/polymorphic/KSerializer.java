/*
 * Joins both strategy interfaces, so one object can both write and read T.
 */
package serial.polymorphic;

public interface KSerializer<T> extends SerializationStrategy<T>, DeserializationStrategy<T> {
}
