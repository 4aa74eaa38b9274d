/*
 * Builds a single composable lambda around RowTextLambda(1) once, when the class is initialized,
 * and exposes it as defaultLambda.
 */
package cn.obsavan.page.compose;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import org.jetbrains.annotations.NotNull;

public final class ComposableLambdaHolderG {
    @NotNull
    public static final ComposableLambda defaultLambda = ComposableLambdaKt.composableLambdaInstance(-805177714, false, new RowTextLambda(1));
}
