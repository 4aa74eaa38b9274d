/*
 * Selects one of three stateless one-argument callbacks by a and returns the helper's result. Kind
 * 0 hands a placement scope to the image layout, kind 1 hands a content draw scope to the border
 * drawing, and any other kind hands a composition-local accessor scope to the overscroll helper.
 */
package androidx.compose.foundation;

import androidx.compose.runtime.CompositionLocalAccessorScope;
import androidx.compose.ui.graphics.drawscope.ContentDrawScope;
import androidx.compose.ui.layout.Placeable;

public final class j_2 implements kotlin.jvm.functions.Function1 {
    // Selects which lambda body invoke runs.
    public final int a;

    public j_2(int kind) {
        this.a = kind;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (a) {
            case 0:
                return ImageKt$Image$1$1.a((Placeable.PlacementScope) arg);
            case 1:
                return BorderKt.b((ContentDrawScope) arg);
            default:
                return OverscrollKt.a((CompositionLocalAccessorScope) arg);
        }
    }
}
