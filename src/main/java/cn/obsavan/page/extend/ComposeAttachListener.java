package cn.obsavan.page.extend;

import android.view.View;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.platform.ComposeView;

import kotlin.jvm.functions.Function2;

public final class ComposeAttachListener implements View.OnAttachStateChangeListener {
    public final ComposeDialogHost content;
    public final ComposeView composeView;

    public ComposeAttachListener(ComposeView composeView, ComposeDialogHost composeDialogHost) {    
        this.composeView = composeView;
        this.content = composeDialogHost;
    }

    /**
     * The content is set again on every attach to a window. Nothing is torn down on detach.
     */
    @Override
    public void onViewAttachedToWindow(View view) {
        // The number is the key that identifies this composable lambda. true marks the lambda as
        // tracked.
        ComposableLambda composableLambda = ComposableLambdaKt.composableLambdaInstance(167731842, true,
                new androidx.compose.runtime.snapshots.f(content, 8));
        composeView.setContent((Function2) composableLambda);
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
    }
}
