/*
 * Runs a script through JianEval with the JianRunLei runner and reports its output through a
 * ScriptLogger. parseAndLog runs the script only off the main thread: when called on the main
 * thread, it reposts itself to a secondary thread and returns. Before the run it sets the text
 * margins and installs a listener whose callbacks post messages, events and errors to the
 * activity. After the run it writes a separator, the elapsed time, the runner's string form, the
 * result and a closing separator through that listener. textView and runner must be set through
 * their setters before the call.
 */
package cn.obsavan.page.extend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.renroto.JianEval;
import app.renroto.ScriptLogger;
import app.files.CommonUtils;
import app.text.ErrorLogger;
import app.ui.DispatchLambda;
import cn.obsavan.apps.App;
import cn.obsavan.extend.JianRunLei;

import org.jetbrains.annotations.NotNull;

@SuppressLint({"ViewConstructor"})
public final class ParseLogView extends RelativeLayout {
    public static final int DEFAULT_VALUE = 0;

    @NotNull
    public TextView textView;
    @NotNull
    public StringBuilder logBuilder;
    @NotNull
    public JianRunLei runner;

    public ParseLogView(Context context) {
        super(context);
    }

    @NotNull
    public final TextView getTT() {
        return this.textView;
    }

    public final void setTT(@NotNull TextView value) {
        this.textView = value;
    }

    @NotNull
    public final StringBuilder getTt() {
        return this.logBuilder;
    }

    public final void setTt(@NotNull StringBuilder value) {
        this.logBuilder = value;
    }

    @NotNull
    public final JianRunLei getLei() {
        return this.runner;
    }

    public final void setLei(@NotNull JianRunLei value) {
        this.runner = value;
    }

    public final void parseAndLog(@NotNull String script) {
        // The same script is handed unchanged to the secondary thread, which then takes the
        // non-main branch.
        if (CommonUtils.isMainThread()) {
            App.Companion.runOnSecondaryThread(new androidx.camera.camera2.config.b_2(this, script, 21));
            return;
        }
        // The start time is taken before the setup, so the reported duration also covers the
        // margin change and the listener install.
        long start = System.currentTimeMillis();
        // The margins are 20 dp at the sides and 50 dp at top and bottom, converted to pixels. The
        // cast requires the text view's params to be RelativeLayout params.
        int marginDp = CommonUtils.dpToPx(20);
        int topBottomMargin = CommonUtils.dpToPx(50);
        ViewGroup.LayoutParams layoutParams = this.textView.getLayoutParams();
        ((LayoutParams) layoutParams).setMargins(marginDp, topBottomMargin, marginDp, topBottomMargin);

        // Each callback forwards its data to the activity through withActivity instead of touching
        // views directly, because this code runs off the main thread.
        this.runner.setParserListener(new ScriptLogger() {
            @Override
            public final void onMessage(final String message) {
                App.Companion.withActivity(new DispatchLambda(ParseLogView.this, message, 20));
            }

            @Override
            public final void onEvent(int type, String functionName, String data, String errorMessage) {
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(functionName, "functionName");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(data, "data");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(errorMessage, "errorMessage");
                // Only the function name is forwarded. All three string arguments are null-checked
                // first.
                App.Companion.withActivity(new ActionHandler(ParseLogView.this, functionName, 3));
            }

            @Override
            public final void onError(String errorMessage) {
                App.Companion.withActivity(new androidx.camera.camera2.adapter.d(ParseLogView.this, errorMessage, 14));
            }
        });

        Object result = JianEval.INSTANCE.runCode(script, runner, null);

        // The listener is read again before each summary line, and a line is skipped if no
        // listener is installed.
        ScriptLogger listener = this.runner.getParserListener();
        if (listener != null) {
            ScriptLogger.onEventDefaults(listener, "\n\n\n---------------------", 0, null, 14);
        }

        listener = this.runner.getParserListener();
        if (listener != null) {
            // Reports the elapsed milliseconds between the labels: a run from 1000 to 1250 reports
            // 250.
            ScriptLogger.onEventDefaults(listener, ErrorLogger.surround(System.currentTimeMillis() - start, "完毕 : ", "ms"), 0, null, 14);
        }

        listener = this.runner.getParserListener();
        if (listener != null) {
            ScriptLogger.onEventDefaults(listener, this.runner.toString(), 0, null, 14);
        }

        listener = this.runner.getParserListener();
        if (listener != null) {
            ScriptLogger.onEventDefaults(listener, result.toString(), 0, null, 14);
        }

        listener = this.runner.getParserListener();
        if (listener != null) {
            ScriptLogger.onEventDefaults(listener, "---------------------\n\n\n", 0, null, 14);
        }
    }
}
