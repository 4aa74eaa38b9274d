package app.action;

import android.content.Context;


import cn.obsavan.apps.App;
import cn.obsavan.dkplayer.view.SetupView;
import cn.obsavan.gecko.火狐运行时;
import cn.obsavan.page.extend.FvCusScan;
import cn.obsavan.page.extend.ScriptEditPage;
import cn.obsavan.page.web.webview.MWebKt;
import cn.nr19.jian_view.JianView;


import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.text.StringsKt;


import functions.BiFunction;
import functions.ValueCallback2;



import app.ui.MultiActionLambda;


/**
 * Runs one of many small deferred actions picked by mode; first and second must have the types
 * that mode casts them to, or run() throws ClassCastException.
 */
public final class DispatchRunnable implements Runnable {
    public final int mode;
    public final Object first;
    public final Object second;

    public DispatchRunnable(Object first, Object second, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                // JianView's panel-gravity task (setPar 面板重力), posted to the UI thread.
                ((JianView) this.second).setPar("面板重力", this.first);
                return;
            case 9:
            {
                // 火狐扩展管理 action failed: the callback gets failure and the error's message.
                Throwable error = (Throwable) this.second;
                ((BiFunction) this.first).invoke(false, error == null ? null : error.getMessage());
                return;
            }
            case 10:
                // kind 10: nothing constructs it; 火狐运行时.createRuntimeOnIdle isn't in the tree
                return;
            case 11:
                String str = (String) this.first;
                androidx.camera.camera2.config.b_2 switchLambda = (androidx.camera.camera2.config.b_2) this.second;
                App.Companion.withActivity(new MultiActionLambda(str, switchLambda, 27));
                return;
            case 12:
                String scanText = (String) this.first;
                FvCusScan scan = (FvCusScan) this.second;
                // A null or blank string skips analysis and reports "" to the callback, if one is
                // set.
                if (scanText != null && !StringsKt.isBlank(scanText)) {
                    // Only the caller that flips analyzing from false to true posts the analysis;
                    // calls made while it is already true are dropped.
                    if (!scan.getAnalyzing().compareAndSet(false, true)) {
                        return;
                    }
                    scan.post(new app.dispatch.DispatchRunnable(scan, scanText, 14));
                    return;
                }
                kotlin.jvm.functions.Function1 valueCallback2 = scan.getCallback();
                if (valueCallback2 != null) {
                    valueCallback2.invoke("");
                    return;
                }
                return;
            case 13:
                ScriptEditPage page = (ScriptEditPage) this.first;
                String code = (String) this.second;
                // Fields are filled before the editor text is set.
                page.fillFields();
                page.getViewCoder().setText(code);
                return;
            case 14:
                MWebKt.loadExtensionHint((MWebKt) this.first, (String) this.second);
                return;
            case 15:
                SetupView setupView = (SetupView) this.first;
                String videoUrl = (String) this.second;
                // Clears the previous video info and the audio and text lists, keeping only the
                // new URL.
                setupView.getTtVideoInfo().setText("");
                setupView.getTtVideoUrl().setText(videoUrl);
                setupView.getListAudio().clearItems();
                setupView.getListText().clearItems();
                return;
            // Modes 1-8 and 16-24 (and any other unlisted value) stood for library lambdas (DRM
            // sessions, activity back dispatch, camera, lifecycle queue, media player, audio sink
            // and surface internals) that no release of those libraries has; they are mended out.
            default:
                return;
        }
    }
}
