/*
 * Replays KernelSelectDialog.stepItem in the captured RowScope with the stored text and two ints,
 * passed on in constructor order as padding then margin; the Composer comes from the first invoke
 * argument and the second is ignored.
 */
package cn.obsavan.page.compose;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;

public final class RowTextContent
        implements kotlin.jvm.functions.Function2 {
    public final RowScope scope;
    public final String text;
    public final int padding;
    public final int margin;
    public final int flags;
    public RowTextContent(RowScope rowScope, String string, int n, int n2, int n3) {
        this.scope = rowScope;
        this.text = string;
        this.padding = n;
        this.margin = n2;
        this.flags = n3;
    }
    @Override
    public final Object invoke(Object object, Object object2) {
        Composer composer = (Composer)object;
        // flags | 0x1 forces this call to run again.
        KernelSelectDialog.stepItem(this.scope, this.text, this.padding, this.margin, composer, RecomposeScopeImplKt.updateChangedFlags(this.flags | 0x1));
        return Unit.INSTANCE;
    }
}
