/*
 * Keeps the arguments of one scriptRow call and repeats it on the composer handed to invoke,
 * returning Unit.
 */
package cn.obsavan.page.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;

public final class ScriptPageContentLambda implements kotlin.jvm.functions.Function2 {
    public final int $$changed;
    /**
     * A ScriptLine passed as scriptRow's first argument.
     */
    public final ScriptLine $icon;
    public final kotlin.jvm.functions.Function1 $onBitmap;
    public final kotlin.jvm.functions.Function0 $onCancel;
    public final kotlin.jvm.functions.Function0 $onClick;

    public ScriptPageContentLambda(ScriptLine $icon, kotlin.jvm.functions.Function1 $onBitmap, kotlin.jvm.functions.Function0 $onClick, kotlin.jvm.functions.Function0 $onCancel, int $$changed) {
        this.$icon = $icon;
        this.$onBitmap = $onBitmap;
        this.$onClick = $onClick;
        this.$onCancel = $onCancel;
        this.$$changed = $$changed;
    }

    @Override
    public final Object invoke(Object $composer, Object $changed) {
        Composer $composer2 = (Composer) $composer;
        Composer $composer3 = $composer2;
        ((Integer) $changed).intValue();
        // 1 is ORed into the stored flags so the repeated scriptRow call is forced to run.
        脚本管理界面Kt.scriptRow(this.$icon, this.$onBitmap, this.$onClick, this.$onCancel, $composer3, RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1));
        return Unit.INSTANCE;
    }
}
