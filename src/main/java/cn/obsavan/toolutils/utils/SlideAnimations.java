/*
 * Slides a view vertically by its own height over 300 ms, down out of place to hide it or up into
 * place to show it. An optional action runs when the animation ends.
 */
package cn.obsavan.toolutils.utils;

import android.view.View;
import android.view.animation.TranslateAnimation;


import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 上下滑动显示或隐藏 View 的动画。
 */
public final class SlideAnimations {

    @NotNull
    public static final SlideAnimations INSTANCE = new SlideAnimations();

    /**
     * 向下滑出并隐藏 view，动画结束后执行 action。
     */
    public static void hideWithSlide(@NotNull View view, @Nullable kotlin.jvm.functions.Function0<kotlin.Unit> action) {
        // Only a GONE view is skipped, and then the action never runs. An INVISIBLE view is still
        // animated.
        if (view.getVisibility() == View.GONE) {
            return;
        }
        // Type 1 is RELATIVE_TO_SELF, so Y runs from 0 to 1.0 of the height: a 200 px view moves
        // 200 px down.
        TranslateAnimation translateAnimation = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, 0.0f, 1, 1.0f);
        translateAnimation.setAnimationListener(new HideAnimationListener(action));
        translateAnimation.setDuration(300L);
        view.startAnimation(translateAnimation);
        view.setVisibility(View.GONE);
    }

    /**
     * 从下方滑入并显示 view，动画结束后执行 action。
     */
    public static void showWithSlide(@NotNull View view, @Nullable kotlin.jvm.functions.Function0<kotlin.Unit> action) {
        // An already VISIBLE view is left alone, and its action is not run.
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }
        // Y starts one height below the resting place and ends at 0. setFillAfter keeps that
        // final, resting transform.
        TranslateAnimation translateAnimation = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, 1.0f, 1, 0.0f);
        translateAnimation.setDuration(300L);
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new ShowAnimationListener(action));
        view.setAnimation(translateAnimation);
        view.setVisibility(View.VISIBLE);
    }
}
