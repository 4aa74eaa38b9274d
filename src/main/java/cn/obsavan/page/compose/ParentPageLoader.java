/*
 * Runs a script task against the parent Gecko page: loadInParentPage resolves a session and page
 * through 火狐扩展动作, calls the optional onReady, then runs a WebActionTask either at once or after
 * 180 ms on a main-looper handler. current holds the popup state that DelayedTask closes, or null.
 */
package cn.obsavan.page.compose;

import android.os.Handler;
import android.os.Looper;

import cn.wellalix.page.web.WebActionTask;
import cn.obsavan.gecko.火狐扩展动作;
import cn.obsavan.page.web.gecko.GeckoWebKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.mozilla.geckoview.GeckoSession;

public final class ParentPageLoader {
    @Nullable
    public static ExtensionPopupState current;
    @NotNull
    public static final Handler handler = new Handler(Looper.getMainLooper());

    public static void loadInParentPage(String jsCode, String pageUrl, final kotlin.jvm.functions.Function0 onReady) {
        final 火狐扩展动作 host = 火狐扩展动作.INSTANCE;
        // 确保父页就绪 may return null; 锁定当前父页 runs either way, and 取父浏览会话 supplies the session only in
        // that null case.
        GeckoSession existingSession = host.确保父页就绪();
        host.锁定当前父页();
        GeckoSession parentSession = existingSession;
        if (parentSession == null) {
            parentSession = host.取父浏览会话();
        }
        final GeckoWebKt geckoWebKt = host.取父页(parentSession);
        if (onReady != null) {
            onReady.invoke();
        }

        final WebActionTask task = new WebActionTask(existingSession, geckoWebKt, jsCode, pageUrl);

        // When a callback ran first, give it a moment before running the task
        if (onReady != null) {
            ViewTransparencyRunnable transparencyRunnable = new ViewTransparencyRunnable(task, 1);
            handler.postDelayed(transparencyRunnable, 180);
        } else {
            // Without onReady the task runs synchronously on the calling thread.
            task.invoke();
        }
    }
}
