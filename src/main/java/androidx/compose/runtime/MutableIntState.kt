/*
 * Maps the generic Int value onto intValue, so writing either accessor changes the same number.
 */
package androidx.compose.runtime

public interface MutableIntState : IntState, MutableState<Int> {
    public override var value: Int
        get() = intValue

        set(value) {
            intValue = value
        }

    override var intValue: Int
}
