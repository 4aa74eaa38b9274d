/*
 * Holds four composable lambda instances, built once when the class is first loaded and shared as
 * static constants. Each wraps a content object made with a small integer kind. The integer passed
 * first is the key that identifies the lambda to the Compose runtime.
 */
package cn.obsavan.page.extend;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import cn.obsavan.apps.utils.ComposeTextLabels;
import cn.obsavan.page.compose.ExtensionTextLambda;
import cn.obsavan.page.compose.RowTextLambda;

import org.jetbrains.annotations.NotNull;

public final class ComposeLambdas {
    @NotNull
    public static final ComposableLambda lazyListLambda;
    @NotNull
    public static final ComposableLambda pageLambda;
    @NotNull
    public static final ComposableLambda pageLambda2;
    @NotNull
    public static final ComposableLambda utilsLambda;

    static {
        // The false argument creates the instance untracked, which suits a static singleton that
        // never changes its content.
        lazyListLambda = ComposableLambdaKt.composableLambdaInstance(-1179601552, false, new androidx.compose.foundation.lazy.i_2(10));
        utilsLambda = ComposableLambdaKt.composableLambdaInstance(-578590152, false, new ComposeTextLabels(3));
        pageLambda = ComposableLambdaKt.composableLambdaInstance(-276806431, false, new RowTextLambda(2));
        pageLambda2 = ComposableLambdaKt.composableLambdaInstance(1324359616, false, new ExtensionTextLambda(1));
        // A fifth lambda (material3.internal.a_2 kind 4) was made here and thrown away; that class isn't in the tree.
    }
}
