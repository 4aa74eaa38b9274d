/*
 * Adapts a DispatchTask to Kotlin's Function0: invoke runs the task and returns Unit, for APIs
 * expecting a no-argument lambda.
 */
package cn.obsavan.page.extend;

import app.action.DispatchTask;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ActionWrapper implements Function0 {
    public final DispatchTask action;

    public ActionWrapper(DispatchTask action) {
        this.action = action;
    }

    @Override
    public final Object invoke() {
        this.action.invoke();
        return Unit.INSTANCE;
    }
}
