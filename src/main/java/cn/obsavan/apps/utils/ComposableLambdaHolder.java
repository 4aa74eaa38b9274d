/*
 * Holds two composable lambdas created once for the app, both untracked. Each key equals the trace
 * key in the id 0 body of ButtonLabelContent or ComposeTextLabels.
 */
package cn.obsavan.apps.utils;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import org.jetbrains.annotations.NotNull;

public final class ComposableLambdaHolder {

    @NotNull
    public static final ComposableLambda updateSheetLabelOne = ComposableLambdaKt.composableLambdaInstance(1113349763, false, new ButtonLabelContent(0));

    @NotNull
    public static final ComposableLambda updateSheetLabelTwo = ComposableLambdaKt.composableLambdaInstance(-1761161114, false, new ComposeTextLabels(0));
}
