/*
 * Adapts an untyped value callback to a bitmap callback: a Bitmap argument is passed on as is,
 * anything else, including null, is passed on as null, and Unit is returned.
 */
package cn.obsavan.page.extend;

import android.graphics.Bitmap;

import functions.ValueCallback2;
import kotlin.Unit;

public final class BitmapCallback implements ValueCallback2 {
    public final androidx.camera.camera2.adapter.d callback;
    public BitmapCallback(androidx.camera.camera2.adapter.d callback) {
        this.callback = callback;
    }
    @Override
    public final Object invoke(Object value) {
        Bitmap bitmap;
        if ((value instanceof Bitmap)) {
            bitmap = (Bitmap) value;
        } else {
            bitmap = null;
        }
        callback.invoke(bitmap);
        return Unit.INSTANCE;
    }
}
