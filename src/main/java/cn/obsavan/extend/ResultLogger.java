/*
 * The closing lines of a script run are written to a LogView: a separator, the milliseconds since
 * startTime, the result and the run object's text, after which the background colour changes. For
 * example, a run started at 1000 and finished at 1250 logs 250ms. Each line goes through
 * LogView.append.
 */
package cn.obsavan.extend;

import cn.obsavan.apps.App;
import cn.obsavan.mbrowser.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ResultLogger implements Function0 {
    public final LogView view;
    public final long startTime;
    public final Object result;

    public ResultLogger(LogView view, long startTime, Object result) {
        this.view = view;
        this.startTime = startTime;
        this.result = result;
    }

    @Override
    public final Object invoke() {
        LogView view = this.view;
        view.append("\n\n\n---------------------");
        view.append("\u5b8c\u6bd5 : " + (System.currentTimeMillis() - startTime) + "ms");
        view.append("\u7ed3\u679c:" + result);
        view.append(view.lei.toString());
        view.setBackgroundColor(App.Companion.getColor(R.color.back));
        return Unit.INSTANCE;
    }
}
