/*
 * Creates three shared composable lambdas once, at class load, and exposes them as static fields.
 */
package cn.obsavan.page.compose;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import org.jetbrains.annotations.NotNull;

public final class ComposeLambdaRegistry {
    @NotNull
    public static final ComposableLambda lambdaA;
    @NotNull
    public static final ComposableLambda lambdaB;
    @NotNull
    public static final ComposableLambda lambdaC;

    static {
        // The key 1393734769 matches the one RowTextLambda kind 0 passes to traceEventStart. The
        // key -1235508978 on the next line does the same for ExtensionTextLambda kind 0.
        lambdaA = ComposableLambdaKt.composableLambdaInstance(1393734769, false, new RowTextLambda(0));
        lambdaB = ComposableLambdaKt.composableLambdaInstance(-1235508978, false, new ExtensionTextLambda(0));
        lambdaC = ComposableLambdaKt.composableLambdaInstance(-1320487938, false,
                new androidx.compose.material3.internal.a_2(3));
    }

}
