/*
 * Runs a stored consumer with Kotlin's shared empty list whenever it is invoked.
 */
package cn.obsavan.apps.utils;

import app.ui.SwitchConsumer;
import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;

public final class EmptyListCallback implements Function0<Unit> {

    public final int $index;
    public final SwitchConsumer $callback;

    public EmptyListCallback(SwitchConsumer callback, int index) {
        this.$index = index;
        this.$callback = callback;
    }

    @Override
    public Unit invoke() {
        // Every index value takes the same path: the callback receives EmptyList.INSTANCE and the
        // call returns Unit.
        switch (this.$index) {
            case 0:
                this.$callback.invoke(EmptyList.INSTANCE);
                break;
            default:
                this.$callback.invoke(EmptyList.INSTANCE);
                break;
        }
        return Unit.INSTANCE;
    }
}
