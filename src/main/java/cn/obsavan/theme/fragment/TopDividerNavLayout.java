/*
 * Stacks a one-pixel divider above a navigation bar and restyles both on each page update. up
 * hides the divider on the home page and otherwise colors it by the lightness of the given color.
 * It then paints the whole layout that color and forwards the same arguments to the bar.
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
import com.blankj.utilcode.util.ColorUtils;

/**
 * 上方为分隔线、下方为导航栏的布局，分隔线颜色随背景色切换，主页时隐藏分隔线。
 */
@SuppressLint("ViewConstructor")
public final class TopDividerNavLayout extends LinearLayout implements PageMover {
    @NotNull
    public final QvNav fv;
    @NotNull
    public final View xian;

    public TopDividerNavLayout(@NotNull AppCompatActivity appCompatActivity, @NotNull QvNav qvNav) {
        super(appCompatActivity);
        this.fv = qvNav;
        this.xian = new View(appCompatActivity);
        setOrientation(VERTICAL);
        // Adding the divider first puts it on top. Its color stays unset until the first up call.
        addView(this.xian, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        addView(qvNav);
    }

    /**
     * Touches are refused unless the layout is VISIBLE, so a hidden bar never consumes one.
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

    @Override
    public final void up(@NotNull Page page, int i, int i2) {
        // Example: for "m:home" the divider is GONE whatever i is. For any other URL it is shown,
        // with navXianColor when i is white and navXianColorNight when i is black.
        if (page.getPAGE_URL().equals("m:home")) {
            this.xian.setVisibility(GONE);
        } else {
            this.xian.setVisibility(VISIBLE);
            // The result of ColorUtils.isLightColor(i) alone picks between the day and night divider colors.
            if (ColorUtils.isLightColor(i)) {
                this.xian.setBackgroundResource(R.color.navXianColor);
            } else {
                this.xian.setBackgroundResource(R.color.navXianColorNight);
            }
        }
        // This runs in both branches, so the background follows i on the home page too.
        setBackgroundColor(i);
        this.fv.up(page, i, i2);
    }
}
