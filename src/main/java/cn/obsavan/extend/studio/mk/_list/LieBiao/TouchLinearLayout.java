/*
 * LinearLayout that keeps the touch listener it is given in touchListener, where it can be read
 * back, and still registers it through the normal View method.
 */
package cn.obsavan.extend.studio.mk._list.LieBiao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TouchLinearLayout extends LinearLayout {
    @NotNull
    public ArrayList items;

    @Nullable
    public View.OnTouchListener touchListener;

    public TouchLinearLayout(Context context) {
        super(context);
    }

    @SuppressLint({"ClickableViewAccessibility"})
    @Override
    public void setOnTouchListener(@NotNull View.OnTouchListener listener) {
        // A null listener throws here, before the field or the superclass is changed.
        listener.getClass();
        this.touchListener = listener;
        super.setOnTouchListener(listener);
    }
}
