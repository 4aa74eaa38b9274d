/*
 * The caller picks the kind at construction, and the payload must have the type that kind casts
 * to, or invoke throws ClassCastException; every branch returns Unit.
 */
package cn.obsavan.page.compose;

import android.graphics.Bitmap;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;

/**
 * Kind 0 stores a Bitmap, kind 1 offers it to an ExtensionPopupState, and any other kind forwards a
 * non-null String.
 */
public final class BitmapOrStringHandler implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final Object payload;

    public BitmapOrStringHandler(Object obj, int kind) {
        this.kind = kind;
        this.payload = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                ((MutableState) this.payload).setValue((Bitmap) obj); return Unit.INSTANCE;
            case 1:
                ExtensionPopupState popupController = (ExtensionPopupState) this.payload;
                Bitmap value = (Bitmap) obj;
                // While the popup is not shown the Bitmap is dropped, and get当前提示() keeps its
                // previous value.
                if (popupController.get显示中()) {
                    popupController.get当前提示().setValue(value);
                }
                return Unit.INSTANCE;
            default:
                kotlin.jvm.functions.Function1 $onReceive = (kotlin.jvm.functions.Function1) this.payload;
                String s9 = (String) obj;
                // getClass() throws NullPointerException on a null string, so a null never reaches
                // $onReceive.
                s9.getClass();
                $onReceive.invoke(s9);
                return Unit.INSTANCE;
        }
    }
}
