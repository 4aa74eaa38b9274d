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
        // f is a one-argument function as well, which Kotlin's cast to a two-argument one refuses: Compose gets a plain two-argument one
        androidx.compose.runtime.snapshots.f body = new androidx.compose.runtime.snapshots.f(content, 8);
        ComposableLambda composableLambda = ComposableLambdaKt.composableLambdaInstance(167731842, true,
                (Function2<Object, Object, kotlin.Unit>) (composer, changed) -> { body.invoke(composer, changed); return kotlin.Unit.INSTANCE; });
        composeView.setContent((Function2) composableLambda);
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
    }
}
