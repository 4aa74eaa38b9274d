/*
 * Holds the arguments of one DialogComposables.dialogExtIcon call so that Compose can run that
 * call again later; invoke takes the Composer from its first argument and ignores the second.
 */
package cn.obsavan.page.compose;

import android.graphics.Bitmap;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;

public final class BitmapContent
        implements kotlin.jvm.functions.Function2 {
    public final Bitmap bitmap;
    public final String label;
    public final long tint;
    public final int flags;
    public BitmapContent(Bitmap bitmap, String string, long l, int n) {
        this.bitmap = bitmap;
        this.label = string;
        this.tint = l;
        this.flags = n;
    }
    @Override
    public final Object invoke(Object object, Object object2) {
        Composer composer = (Composer)object;
        // ORing 0x1 into flags sets the lowest bit of the changed mask, which Compose reads as a
        // forced re-run of this call.
        DialogComposables.dialogExtIcon(this.bitmap, this.label, this.tint, composer, RecomposeScopeImplKt.updateChangedFlags(this.flags | 0x1));
        return Unit.INSTANCE;
    }
}
