/*
 * Routes the generic Long value through longValue, so both accessors read and write one long.
 */
package androidx.compose.runtime

public interface MutableLongState : LongState, MutableState<Long> {
    override var value: Long
        get() = longValue

        set(value) {
            longValue = value
        }

    override var longValue: Long
}
