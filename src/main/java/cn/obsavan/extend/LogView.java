/*
 * A JianRunLei's running log is shown in a scrolling text view, and that run starts as soon as the
 * view is built. The constructor sets up one TextView with margins, records the start time and
 * passes itself to a TimedTask on a secondary thread. That task runs lei.start with a LogCallback
 * and then posts a ResultLogger to the UI thread with the elapsed time and the result. Text
 * reaches the screen only through append, which passes each piece through withActivity.
 */
package cn.obsavan.extend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import cn.obsavan.apps.App;
import cn.obsavan.mbrowser.R;

import org.jetbrains.annotations.NotNull;

import app.ui.DispatchLambda;
import app.files.CommonUtils;

@SuppressLint("ViewConstructor")
public final class LogView extends NestedScrollView {
    public static final int DEFAULT_MODE = 0;
    @NotNull
    public final JianRunLei lei;
    @NotNull
    public TextView textView;
    @NotNull
    public StringBuilder text;

    public LogView(@NotNull Context context, @NotNull JianRunLei lei) {
        super(context);
        this.lei = lei;
        this.textView = new TextView(context);
        this.text = new StringBuilder();
        this.textView.setTextSize(16.0F);
        App.Companion app = App.Companion;
        this.textView.setTextColor(app.getColor(R.color.kuanlv));
        // The text view must be added before its layout params are read below; addView with a
        // width and height on this FrameLayout-based view gives it FrameLayout params, which the
        // cast relies on.
        addView(this.textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.textView.setOnClickListener(new ExtendClickListener(0));
        this.textView.setNestedScrollingEnabled(true);
        // The start time is taken before the task is queued, so the reported duration includes any
        // wait for the secondary thread.
        long startTime = System.currentTimeMillis();
        // Margins are 20dp left and right and 50dp top and bottom, converted to pixels for the
        // screen density.
        int horizontal = CommonUtils.dpToPx(20);
        int vertical = CommonUtils.dpToPx(50);
        ViewGroup.LayoutParams layoutParams = this.textView.getLayoutParams();
        ((FrameLayout.LayoutParams) layoutParams).setMargins(horizontal, vertical, horizontal, vertical);
        // runs the script in the background and logs its result when done
        app.runOnSecondaryThread(new TimedTask(this, 0, startTime));
    }

    @NotNull
    public final JianRunLei getLei() {
        return lei;
    }

    @NotNull
    public final TextView getTT() {
        return textView;
    }

    @NotNull
    public final StringBuilder getTt() {
        return text;
    }

    public final void append(@NotNull String text) {
        App.Companion.withActivity(new DispatchLambda(this, text, 14));
    }

    public final void setTT(@NotNull TextView textView) {
        this.textView = textView;
    }

    public final void setTt(@NotNull StringBuilder text) {
        this.text = text;
    }
}
