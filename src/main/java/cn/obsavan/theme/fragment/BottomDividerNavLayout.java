/*
 * Stacks a navigation bar above a one-pixel divider in a vertical LinearLayout and passes each
 * page update straight to that bar. The divider color comes from one fixed resource and never
 * changes, and touches are refused whenever the layout is not VISIBLE.
 */
package cn.obsavan.theme.fragment;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import cn.obsavan.extend.studio.mk._theme.nav.PageMover;
import cn.obsavan.extend.studio.mk._theme.nav.QvNav;
import cn.obsavan.mbrowser.R;
import cn.obsavan.theme.app.Page;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 和{@link TopDividerNavLayout}对称：导航栏在上、分隔线在下，分隔线颜色固定。
 */
@SuppressLint("ViewConstructor")
public final class BottomDividerNavLayout extends LinearLayout implements PageMover {
    @NotNull
    public final QvNav fv;
    @NotNull
    public final View xian;

    public BottomDividerNavLayout(@NotNull AppCompatActivity ctx, @NotNull QvNav qvNav) {
        super(ctx);
        this.fv = qvNav;
        this.xian = new View(ctx);
        setOrientation(VERTICAL);
        addView(this.fv);
        this.xian.setBackgroundResource(R.color.xian2);
        // The height is in pixels, so the divider is one physical pixel thick at any density, and
        // adding it second puts it under the bar.
        addView(this.xian, ViewGroup.LayoutParams.MATCH_PARENT, 1);
    }

    /**
     * Returning false when INVISIBLE or GONE means a hidden bar never consumes a touch, so the
     * touch can reach views behind it.
     */
    @Override
    public final boolean dispatchTouchEvent(@Nullable MotionEvent motionEvent) {
        if (getVisibility() == View.VISIBLE) {
            return super.dispatchTouchEvent(motionEvent);
        }
        return false;
    }

    @NotNull
    public final QvNav getFv() {
        return this.fv;
    }

    @NotNull
    public final View getXian() {
        return this.xian;
    }

    /**
     * Only forwards to the bar: unlike the top-divider layout, it paints no background and leaves
     * the divider untouched.
     */
    @Override
    public final void up(@NotNull Page page, int i, int i2) {
        this.fv.up(page, i, i2);
    }
}
