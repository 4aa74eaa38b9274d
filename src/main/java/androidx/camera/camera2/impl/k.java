/*
 * Colors a stored TextView when invoked, by a flag fixed at construction. The color is read
 * through App.Companion.getColor on each call, not at construction, so it reflects the value
 * resolved at that time. Every path returns Unit.
 */
package androidx.camera.camera2.impl;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.obsavan.apps.App;


import functions.ValueCallback2;
import kotlin.Unit;

/**
 * The TextView constructor sets opcode 1, which picks the select or text color from b.
 */
public final class k implements ValueCallback2 {
    public final int a;
    /**
     * true gives R.color.select and false gives R.color.text.
     */
    public final boolean b;
    public final Object c;

    public k(TextView textView, boolean selected) {
        this.a = 1;
        this.b = selected;
        this.c = textView;
    }

    @Override
    public final Object invoke(Object object) {
        // Any non-zero opcode takes the coloring branch; opcode 0 returns Unit without touching
        // the view.
        if (this.a != 0) {
            TextView textView = (TextView) this.c;
            AppCompatActivity activity = (AppCompatActivity) object;
            boolean isSelected = this.b;
            if (!isSelected) {
                textView.setTextColor(App.Companion.getColor(cn.obsavan.mbrowser.R.color.text));
            } else {
                textView.setTextColor(App.Companion.getColor(cn.obsavan.mbrowser.R.color.select));
            }

            return Unit.INSTANCE;
        }
        return Unit.INSTANCE;
    }

}
