/*
 * Makes the generic value property a view onto floatValue, so both accessors read and write one
 * float.
 */
package androidx.compose.runtime

public interface MutableFloatState : FloatState, MutableState<Float> {
    override var value: Float
        get() = floatValue

        set(value) {
            floatValue = value
        }

    override var floatValue : Float
}
