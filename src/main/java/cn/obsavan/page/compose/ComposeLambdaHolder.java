/*
 * Creates two shared composable lambdas once, when the class is first loaded, so callers reuse the
 * same instances across compositions.
 */
package cn.obsavan.page.compose;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import cn.obsavan.apps.utils.ComposeContentLambdas;

import org.jetbrains.annotations.NotNull;

public final class ComposeLambdaHolder {
    @NotNull
    public static final ComposableLambda lambdaA;
    @NotNull
    public static final ComposableLambda lambdaB;

    static {
        // Each lambda gets its own fixed group key, and false creates it untracked.
        lambdaA = ComposableLambdaKt.composableLambdaInstance(1147569479, false,
                new androidx.compose.material3.internal.a_2(2));
        lambdaB = ComposableLambdaKt.composableLambdaInstance(929531423, false,
                new ComposeContentLambdas(1));
    }

}
