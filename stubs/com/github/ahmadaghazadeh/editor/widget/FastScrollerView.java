package com.github.ahmadaghazadeh.editor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the CodeEditor library's fast-scroll thumb (the library is served by no registry
 * here). Written from the project's callers: a posted task sets its state, and the view redraws.
 */
public class FastScrollerView extends View {

    private int state;

    public FastScrollerView(Context context) {
        super(context);
    }

    public FastScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }
}
