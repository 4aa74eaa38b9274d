/*
 * Creates two composable lambdas once, at class initialization, and shares them through static
 * fields.
 */
package cn.obsavan.page.compose;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import cn.obsavan.apps.utils.ButtonLabelContent;
import cn.obsavan.apps.utils.ComposeTextLabels;

import org.jetbrains.annotations.NotNull;

public final class ComposableLambdaHolder {
    @NotNull
    public static final ComposableLambda primaryLambda = ComposableLambdaKt.composableLambdaInstance(214523244, false, new ButtonLabelContent(2));
    @NotNull
    public static final ComposableLambda secondaryLambda = ComposableLambdaKt.composableLambdaInstance(1748888938, false, new ComposeTextLabels(2));
}
