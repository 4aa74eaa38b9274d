package app.action;

import android.os.Looper;

import androidx.camera.core.ImageCapture;
import androidx.recyclerview.widget.RecyclerView;

import app.files.TapGesture;
import app.action2.UrlRouter;
import editor2.EditorText;

import cn.obsavan.apps.CrashHandler;
import cn.obsavan.extend.studio.mk._function._liu_lan_kuang.QvLiuLanKuang;
import cn.obsavan.page.extend.BackgroundAction;
import cn.obsavan.page.web.gecko.GeckoWebKt;
import cn.obsavan.toolutils.listview.ListView;
import cn.nr19.jian_view.JianView;
import cn.nr19.jian_view.view.JianImageView;
import cn.nr19.jian_view.utils.JianViewUtils;



import functions.Action;
import functions.BiFunction;
import functions.ValueCallback2;

/**
 * Runs one action on target, chosen by kind. Each kind casts target to a specific type, so a
 * mismatch throws only when run is called.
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
                // JianView.ul's posted task: the view change runs on the UI thread.
                ((Action) target).invoke();
                return;
            case 12:
                ((ImageCapture.ScreenFlashListener) target).onCompleted();
                return;
            case 13:
            {
                // The image view's posted load (JianImageView 图片): its stored address is loaded.
                JianImageView imageView = (JianImageView) target;
                JianViewUtils.INSTANCE.loadImage(imageView.getContext(), imageView, imageView.图片(), false);
                return;
            }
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
                // 火狐扩展管理.取图标 without an icon: the callback gets null.
                ((ValueCallback2) target).invoke(null);
                return;
            case 17:
                // 火狐扩展管理 enable/disable done: the callback gets success and no message.
                ((BiFunction) target).invoke(true, null);
                return;
            case 18:
                ((BackgroundAction) target).invoke();
                return;
            case 19:
                GeckoWebKt.runDeferred((GeckoWebKt) target);
                return;
            case 20:
            {
                // The select-text check MWebKt runs on a new thread: a tap at the last touch-down point.
                cn.obsavan.page.web.webview.MWebKt kt = (cn.obsavan.page.web.webview.MWebKt) target;
                new TapGesture((int) kt.getNDownX(), (int) kt.getNDownY()).run();
                return;
            }
            case 24: {
                RecyclerView.Adapter adapter = ((ListView) target).getAdapter();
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
            case 28:
                // WebYyScriptApi.openInTab's posted task: the url opens in the app, a failure is ignored.
                try {
                    UrlRouter.openInApp((String) target);
                } catch (Exception e) {
                }
                return;
            // Kinds 1-11, 21-23, 26, 27 and the default stood for library lambdas (activity, camera,
            // compose, media, window, ExoPlayer sources, camera threads, surface edge) that no
            // release of those libraries has; they are mended out.
            default:
                return;
        }
    }
}
