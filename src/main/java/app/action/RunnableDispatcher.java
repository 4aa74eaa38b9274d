package app.action;

import android.os.Looper;

import androidx.activity.ComponentActivity;
import androidx.activity.FullyDrawnReporter;
import androidx.camera.camera2.adapter.ZslControlImpl;
import androidx.camera.camera2.pipe.config.ThreadConfigModule;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.core.SafeCloseImageReaderProxy;
import androidx.camera.core.impl.LiveDataObservable;
import androidx.camera.core.processing.SurfaceEdge;
import androidx.compose.material.ripple.RippleHostView;
import androidx.compose.ui.contentcapture.AndroidContentCaptureManager;
import androidx.compose.ui.text.input.TextInputServiceAndroid;
import androidx.core.util.Consumer;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.media3.common.audio.AudioBecomingNoisyManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.window.layout.adapter.extensions.ExtensionWindowBackendApi0;

import app.files.TapGesture;
import editor2.EditorText;

import cn.obsavan.apps.CrashHandler;
import cn.obsavan.extend.studio.mk._function._liu_lan_kuang.QvLiuLanKuang;
import cn.obsavan.gecko.火狐扩展管理;
import cn.obsavan.page.extend.BackgroundAction;
import cn.obsavan.page.web.gecko.GeckoWebKt;
import cn.obsavan.page.web.script.WebYyScriptApi;
import cn.obsavan.page.web.webview.MWebKt$ininSetting$1;
import cn.obsavan.toolutils.listview.ListView;
import cn.nr19.jian_view.JianView;
import cn.nr19.jian_view.view.JianImageView;

import com.google.android.exoplayer2.source.dash.DashMediaSource;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import functions.Action;
import functions.BiFunction;
import functions.ValueCallback2;

/**
 * Runs one action on target, chosen by kind. Each kind casts target to a specific type, so a
 * mismatch throws only when run is called. Kinds outside 0 to 28 use the default branch.
 */
public final class RunnableDispatcher implements Runnable {
    public final int kind;
    public final Object target;

    public RunnableDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                JianView.runAction((Action) target);
                return;
            case 1:
                ComponentActivity.k((ComponentActivity) target);
                return;
            case 2:
                FullyDrawnReporter.a((FullyDrawnReporter) target);
                return;
            case 3:
                ZslControlImpl.c((SafeCloseImageReaderProxy) target);
                return;
            case 4:
                ((Preview) target).notifyReset();
                return;
            case 5:
                LiveDataObservable.e((LiveDataObservable) target);
                return;
            case 6:
                RippleHostView.a((RippleHostView) target);
                return;
            case 7:
                AndroidContentCaptureManager.a((AndroidContentCaptureManager) target);
                return;
            case 8:
                TextInputServiceAndroid.a((TextInputServiceAndroid) target);
                return;
            case 9:
                ContentLoadingProgressBar.c((ContentLoadingProgressBar) target);
                return;
            case 10:
                AudioBecomingNoisyManager.b((AudioBecomingNoisyManager) target);
                return;
            case 11:
                ExtensionWindowBackendApi0.a((Consumer) target);
                return;
            case 12:
                ((ImageCapture.ScreenFlashListener) target).onCompleted();
                return;
            case 13:
                JianImageView.a((JianImageView) target);
                return;
            case 14: {
                final Thread.UncaughtExceptionHandler wrappedDefault = (Thread.UncaughtExceptionHandler) target;
                // Only the first run to flip the flag enters the loop. Every later run returns at
                // once, so the loop is never nested.
                if (!CrashHandler.crashHandling.compareAndSet(false, true)) {
                    return;
                }
                // Keep the main looper running and hand every uncaught exception to the handler.
                while (true) {
                    try {
                        Looper.loop();
                    } catch (Throwable e) {
                        Thread thread = Thread.currentThread();
                        CrashHandler.handleUncaught(wrappedDefault, thread, e);
                    }
                }
            }
            case 15: {
                QvLiuLanKuang qvLiuLanKuang = (QvLiuLanKuang) target;
                // The recorded touch-down coordinates are truncated to int, so 120.7 becomes 120.
                new TapGesture((int) qvLiuLanKuang.getWebView().getNDownX(), (int) qvLiuLanKuang.getWebView().getNDownY()).run();
                return;
            }
            case 16:
                火狐扩展管理.deliverNullIcon((ValueCallback2) target);
                return;
            case 17:
                火狐扩展管理.notifyEnableSuccess((BiFunction) target);
                return;
            case 18:
                ((BackgroundAction) target).invoke();
                return;
            case 19:
                GeckoWebKt.runDeferred((GeckoWebKt) target);
                return;
            case 20:
                MWebKt$ininSetting$1.runSelectTextCheck((cn.obsavan.page.web.webview.MWebKt) target);
                return;
            case 21:
                ((com.google.android.exoplayer2.source.hls.l_2) target).t();
                return;
            case 22:
                ((DashMediaSource) target).w();
                return;
            case 23:
                com.google.android.exoplayer2.source.rtsp.f.b((com.google.android.exoplayer2.source.rtsp.f) target);
                return;
            case 24: {
                RecyclerView.Adapter adapter = ((ListView) target).customAdapter;
                // A list that has no adapter set is skipped without error.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            case 25: {
                EditorText editorText = (EditorText) target;
                // The invalidated rectangle is shifted by scrollY to cover what is on screen. For
                // example, with paddingTop 8, scrollY 300 and height 1000, the rows from 308 to
                // 1308 are redrawn.
                editorText.invalidate(editorText.getPaddingLeft(), editorText.getScrollY() + editorText.getPaddingTop(), editorText.getWidth(), editorText.getScrollY() + editorText.getPaddingTop() + editorText.getHeight());
                return;
            }
            case 26:
                ThreadConfigModule.c((ArrayList) target);
                return;
            case 27:
                ThreadConfigModule.f((ExecutorService) target);
                return;
            case 28:
                WebYyScriptApi.checkUrl((String) target);
                return;
            default:
                SurfaceEdge.b((SurfaceEdge) target);
                return;
        }
    }
}
