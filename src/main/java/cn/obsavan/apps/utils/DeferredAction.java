/*
 * Several deferred no-argument actions share this functions.Action, and invoke picks the body by
 * type. Type 1, set by the two-argument constructor, wraps its source object in a DispatchTask and
 * passes it to the stored result function. Any type other than 0 and 1 gives the stored view to a
 * HeadDialogView as its content. The general constructor takes arg, callback and type in that
 * order, and the casts in each branch depend on callers putting the right objects in each slot.
 */
package cn.obsavan.apps.utils;

import app.action.DispatchTask;

import cn.obsavan.apps.luyou.net.NetRequestUtils;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import cn.obsavan.page.extend.HeadDialogView;

public final class DeferredAction implements functions.Action {
    public final int type;
    public final Object arg;
    public final Object callback;

    public DeferredAction(Function1 callback, androidx.camera.camera2.adapter.g arg) {
        type = 1;
        this.callback = callback;
        this.arg = arg;
    }

    @Override
    public final Object invoke() {
        switch (type) {
            case 0:
                {
                    String url = (String) this.arg;
                    Function1 onResult = (Function1) this.callback;
                    // The request callback carries both the URL and the result function, so
                    // onResult is not called directly here.
                    // kind 0: nothing constructs it; ExtendUtils.DownloadCallback isn't in the tree
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    Function1 onResult = (Function1) this.callback;
                    androidx.camera.camera2.adapter.g source = (androidx.camera.camera2.adapter.g) this.arg;
                    // The stored callback receives the task object itself, built from the source
                    // arg, rather than any value produced by it.
                    onResult.invoke(new DispatchTask(source, 18));
                    return Unit.INSTANCE;
                }
            // For this branch arg must be a HeadDialogView and callback a View, or the casts throw
            // ClassCastException when invoke runs.
            default:
                ((HeadDialogView) this.arg).setView((View) this.callback);
                return Unit.INSTANCE;
        }
    }

    public DeferredAction(Object arg, Object callback, int type) {
        this.type = type;
        this.arg = arg;
        this.callback = callback;
    }
}
