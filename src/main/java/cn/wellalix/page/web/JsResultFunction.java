/*
 * Defers a JavaScript alert or confirm until an Activity is available. invoke receives the
 * activity and passes it, with the stored message and JsResult, to MVueChromeClient.
 */
package cn.wellalix.page.web;

import android.webkit.JsResult;

import androidx.appcompat.app.AppCompatActivity;

public final class JsResultFunction implements kotlin.jvm.functions.Function1 {
    public final int mode;
    public final String message;
    public final JsResult result;

    /**
     * Mode 0 selects the alert handler; every other value selects the confirm handler.
     */
    public JsResultFunction(String str, JsResult jsResult, int mode) {
        this.mode = mode;
        this.message = str;
        this.result = jsResult;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (this.mode) {
            case 0:
                {
                    JsResult jsResult = this.result;
                    // An argument that is not an AppCompatActivity fails this cast with
                    // ClassCastException.
                    AppCompatActivity activity = (AppCompatActivity) arg;
                    return MVueChromeClient.handleAlertMessage(this.message, jsResult, activity);
                }
            default:
                {
                    JsResult jsResult = this.result;
                    AppCompatActivity activity = (AppCompatActivity) arg;
                    return MVueChromeClient.handleConfirmMessage(this.message, jsResult, activity);
                }
        }
    }
}
