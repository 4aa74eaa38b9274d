/*
 * Holds the arguments of one 脚本管理界面Kt.rowIcon call so Compose can run it again as a restart block,
 * and each invoke redraws the same bitmap, text and scale.
 */
package cn.obsavan.page.compose;

import android.graphics.Bitmap;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class BitmapTextContent implements Function2 {
    public final Bitmap bitmap;

    public final String text;
    public final float scale;

    public final int flags;

    public BitmapTextContent(Bitmap bitmap, String text, float scale, int flags) {
        this.bitmap = bitmap;
        this.text = text;
        this.scale = scale;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        // Function2 works on boxed values, so this unboxes the changed mask and returns Unit.
        invoke((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(Composer composer, int changed) {
        // Setting bit 0 of flags before updateChangedFlags asks rowIcon to run again rather than
        // skip.
        脚本管理界面Kt.rowIcon(bitmap, text, scale, composer, RecomposeScopeImplKt.updateChangedFlags(flags | 1));
    }
}
