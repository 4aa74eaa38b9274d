/*
 * Creates fourteen composable lambdas when the class is initialized and keeps them in public
 * static fields, so every caller shares the same instances. Each pairs a distinct fixed key with
 * an untracked block built from one of five block classes and an integer argument.
 */
package cn.obsavan.page.compose;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import org.jetbrains.annotations.NotNull;

public final class ComposableLambdaHolderH {
    @NotNull
    public static final ComposableLambda lambda1 = ComposableLambdaKt.composableLambdaInstance(-1869011157, false, new androidx.compose.foundation.lazy.staggeredgrid.a_2(10));
    /**
     * Reading any one field triggers class initialization and so constructs all fourteen instances
     * at once.
     */
    @NotNull
    public static final ComposableLambda lambda2 = ComposableLambdaKt.composableLambdaInstance(743292692, false, new androidx.compose.material3.x0(8));
    /**
     * The same block class recurs with different arguments, here the staggeredgrid a_2 with 12
     * after 10 above, so these are separate objects rather than one shared block.
     */
    @NotNull
    public static final ComposableLambda lambda3 = ComposableLambdaKt.composableLambdaInstance(-86356301, false, new androidx.compose.foundation.lazy.staggeredgrid.a_2(12));
    @NotNull
    public static final ComposableLambda lambda4 = ComposableLambdaKt.composableLambdaInstance(-916005294, false, new androidx.compose.runtime.b_2(12));
    @NotNull
    public static final ComposableLambda lambda5 = ComposableLambdaKt.composableLambdaInstance(890015023, false, new androidx.compose.foundation.lazy.i_2(9));
    @NotNull
    public static final ComposableLambda lambda6 = ComposableLambdaKt.composableLambdaInstance(1214350210, false, new androidx.compose.foundation.lazy.grid.a_2(13));
    @NotNull
    public static final ComposableLambda lambda7 = ComposableLambdaKt.composableLambdaInstance(-1661140565, false, new androidx.compose.runtime.b_2(10));
    @NotNull
    public static final ComposableLambda lambda8 = ComposableLambdaKt.composableLambdaInstance(1515646218, false, new androidx.compose.foundation.lazy.i_2(7));
    @NotNull
    public static final ComposableLambda lambda9 = ComposableLambdaKt.composableLambdaInstance(711244548, false, new androidx.compose.foundation.lazy.grid.a_2(11));
    @NotNull
    public static final ComposableLambda lambda10 = ComposableLambdaKt.composableLambdaInstance(-245452307, false, new androidx.compose.material3.x0(7));
    @NotNull
    public static final ComposableLambda lambda11 = ComposableLambdaKt.composableLambdaInstance(1093311116, false, new androidx.compose.foundation.lazy.staggeredgrid.a_2(11));
    @NotNull
    public static final ComposableLambda lambda12 = ComposableLambdaKt.composableLambdaInstance(-1862892757, false, new androidx.compose.runtime.b_2(11));
    @NotNull
    public static final ComposableLambda lambda13 = ComposableLambdaKt.composableLambdaInstance(-1508201604, false, new androidx.compose.foundation.lazy.i_2(8));
    @NotNull
    public static final ComposableLambda lambda14 = ComposableLambdaKt.composableLambdaInstance(-355067355, false, new androidx.compose.foundation.lazy.grid.a_2(12));
}
