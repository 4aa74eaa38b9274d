package cn.obsavan.extend;

import cn.obsavan.apps.App;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * LogView submits type 0 to the secondary thread. It starts the script with a logging callback,
 * then posts the result and start time to the UI thread for the report.
 */
public final class TimedTask implements Function0 {
    public final int type;
    public final Object target;
    public final long startTime;

    public TimedTask(Object target, int type, long startTime) {
        this.type = type;
        this.target = target;
        this.startTime = startTime;
    }

    @Override
    public final Object invoke() {
        switch (type) {
            case 0:
                {
                    LogView view = (LogView) this.target;
                    Object result = view.lei.start(new LogCallback(view));
                    App.Companion.runOnUi(new ResultLogger(view, startTime, result));
                    return Unit.INSTANCE;
                }
            default:
                // The shrinker merged a library lambda (a text paint's brush shader) into this
                // branch; no release exposes it, so it is mended out. Only type 0 is built.
                return Unit.INSTANCE;
        }
    }
}
