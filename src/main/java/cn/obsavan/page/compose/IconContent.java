/*
 * Captures the icon, label, color, click action and changed flags for
 * DialogComposables.dialogIconButton and replays that call on each invoke, with the Composer taken
 * from the first argument; the second argument is not read.
 */
package cn.obsavan.page.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.graphics.vector.ImageVector;

import kotlin.Unit;

public final class IconContent
        implements kotlin.jvm.functions.Function2 {
    public final ImageVector icon;
    public final String label;
    public final long color;
    public final kotlin.jvm.functions.Function0 onClick;
    public final int flags;
    public IconContent(ImageVector imageVector, String string, long l, kotlin.jvm.functions.Function0 function0, int n) {
        this.icon = imageVector;
        this.label = string;
        this.color = l;
        this.onClick = function0;
        this.flags = n;
    }
    @Override
    public final Object invoke(Object object, Object object2) {
        Composer composer = (Composer)object;
        // Setting bit 0 of flags makes the replayed call run even when its arguments look
        // unchanged.
        DialogComposables.dialogIconButton(this.icon, this.label, this.color, this.onClick, composer, RecomposeScopeImplKt.updateChangedFlags(this.flags | 0x1));
        return Unit.INSTANCE;
    }
}
