/*
 * One-argument callback whose action depends on kind. Kind 0 expects an Integer and, when it is 0,
 * opens the stored extension's qm: address inside the app. Any other kind treats the target as a
 * URL and the argument as an activity, and loads that URL as a bitmap into a ShareBitmapTarget.
 */
package cn.obsavan.apps.utils;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import cn.obsavan.apps.sql.KuoZhanSql;

import logging.Logger2;

import functions.ValueCallback2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.HashMap;

import kotlin.Unit;

import app.action2.UrlRouter;

public final class GlideLoadAdapter implements ValueCallback2 {
    public final int kind;
    public final Object target;

    public GlideLoadAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object arg) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0: {
                KuoZhanSql sql = (KuoZhanSql) target;
                if (((Integer) arg).intValue() == 0) {
                    HashMap<String, Boolean> flags = UrlRouter.tempFiles;
                    // The address is the qm: prefix followed by the id, so an id of 12 opens
                    // "qm:12".
                    UrlRouter.openInApp("qm:" + sql.getId());
                }
                return Unit.INSTANCE;
            }
            default: {
                // 以位图方式加载 url 并交给 ShareBitmapTarget
                String url = (String) target;
                AppCompatActivity activity = (AppCompatActivity) arg;
                Unit result;
                RequestManager manager;
                // On the main thread the load is tied to the activity, so a destroyed activity is
                // logged and the method returns null instead of Unit; off the main thread the
                // application context is used instead.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    boolean destroyed = activity.isDestroyed();
                    result = null;
                    if (destroyed) {
                        Logger2.error("You cannot start a load for a destroyed activity");
                        return result;
                    }
                    manager = Glide.with(activity);
                } else {
                    manager = Glide.with(activity.getApplicationContext());
                }
                manager.asBitmap().load(url).into(new ShareBitmapTarget(activity));
                result = Unit.INSTANCE;
                return result;
            }
        }
    }
}
