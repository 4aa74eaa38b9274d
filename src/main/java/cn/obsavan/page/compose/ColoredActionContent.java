/*
 * Stores the text, color, click action and changed flags of one DialogComposables.emptyHint call
 * and replays that call each time Compose invokes it with a Composer as first argument; the second
 * argument is ignored.
 */
package cn.obsavan.page.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;

public final class ColoredActionContent
        implements kotlin.jvm.functions.Function2 {
    public final String text;
    public final long color;
    public final kotlin.jvm.functions.Function0 onClick;
    public final int flags;
    public ColoredActionContent(String string, long l, kotlin.jvm.functions.Function0 function0, int n) {
        this.text = string;
        this.color = l;
        this.onClick = function0;
        this.flags = n;
    }
    @Override
    public final Object invoke(Object object, Object object2) {
        Composer composer = (Composer)object;
        // flags | 0x1 forces the replayed call to run rather than be skipped.
        DialogComposables.emptyHint(this.text, this.color, this.onClick, composer, RecomposeScopeImplKt.updateChangedFlags(this.flags | 0x1));
        return Unit.INSTANCE;
    }
}
