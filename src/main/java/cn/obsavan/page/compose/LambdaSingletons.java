/*
 * Creates one shared, untracked composable lambda at class load, wrapping ComposeTextLabels(1),
 * for reuse across compositions.
 */
package cn.obsavan.page.compose;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import cn.obsavan.apps.utils.ComposeTextLabels;

import org.jetbrains.annotations.NotNull;

public final class LambdaSingletons {
    @NotNull
    public static final ComposableLambda lambdaA = ComposableLambdaKt.composableLambdaInstance(544505592, false,
            new ComposeTextLabels(1));
}
