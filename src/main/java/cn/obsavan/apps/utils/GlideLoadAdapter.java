package cn.obsavan.apps.utils;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import cn.obsavan.apps.sql.KuoZhanSql;

import logging.Logger2;

import functions.ValueCallback2;

import app.image.glide.AppRequestManager;

import imagemanager.ManagerFragment;
import imagemanager.ManagerRetriever;

import imageutil.ImageUtil;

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
                // Only result 0 opens the page "qm:" plus the id, for example id 5 gives "qm:5".
                if (((Integer) arg).intValue() == 0) {
                    HashMap<String, Boolean> flags = UrlRouter.tempFiles;
                    UrlRouter.openInApp("qm:" + sql.getId());
                }
                return Unit.INSTANCE;
            }
            default: {
                // 以位图方式加载 url 并交给 ShareBitmapTarget
                String url = (String) target;
                AppCompatActivity activity = (AppCompatActivity) arg;
                ManagerRetriever retriever = com.bumptech.glide.c_2.b(activity).g_2;
                char[] chars = ImageUtil.chars;
                Unit result;
                com.bumptech.glide.g manager;
                // On the main thread the load follows the activity's lifecycle through a fragment.
                // Other threads use the application-wide manager.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    boolean destroyed = activity.isDestroyed();
                    result = null;
                    // A destroyed activity gets no load, and null is returned instead of Unit.
                    if (destroyed) {
                        Logger2.error("You cannot start a load for a destroyed activity");
                        return result;
                    }
                    ManagerFragment fragment = retriever.getManagerFragment(activity.getSupportFragmentManager(), null, ManagerRetriever.isActivityVisible(activity));
                    manager = fragment.requestManager;
                    // The manager is built once per fragment and cached on it.
                    if (manager == null) {
                        com.bumptech.glide.c_2 glide = com.bumptech.glide.c_2.b(activity);
                        manager = retriever.factory.build(glide, fragment.lifecycle, fragment.treeNode, activity);
                        fragment.requestManager = manager;
                    }
                } else {
                    manager = retriever.getApplicationManager(activity.getApplicationContext());
                }
                com.bumptech.glide.f request = ((AppRequestManager) manager).asBitmap();
                request.A = url;
                request.C = true;
                request.B(new ShareBitmapTarget(activity));
                result = Unit.INSTANCE;
                return result;
            }
        }
    }
}
