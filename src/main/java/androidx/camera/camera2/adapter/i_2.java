/*
 * Single Function0 whose kind, fixed at construction, picks which no-argument task invoke runs.
 * Some kinds act through the app, such as opening a route, showing a confirm dialog or working on
 * the web page, and return Unit. Other kinds build and return a value: a Regex, a download task
 * manager, or a new ArrayList for any unlisted kind. Any Throwable, including the checked
 * InterruptedException from Thread.sleep, is rethrown unchanged through sneakyThrow.
 */
package androidx.camera.camera2.adapter;

import app.dispatch.SwitchInvoker;
import app.action2.UrlRouter;
import app.text.ErrorLogger;


import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.ConfirmOrEditAction;
import cn.obsavan.apps.utils.MultiActionFunction;
import cn.obsavan.extend.jian.ActionParams;
import cn.nr19.browser.core.download.DownloadDirectory;
import cn.nr19.browser.core.download.DownloadSource;
import cn.nr19.browser.core.download.DownloadTaskManager;
import cn.nr19.browser.core.download.impl.HttpDownloader;
import cn.nr19.browser.core.download.impl.M3u8Downloader;

import io.ktor.client.HttpClient;
import io.ktor.client.HttpClientConfig;
import io.ktor.client.HttpClientKt;
import io.ktor.client.engine.okhttp.OkHttp;
import io.ktor.client.engine.okhttp.OkHttpConfig;
import io.ktor.client.plugins.HttpTimeoutKt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kotlin.Unit;
import kotlin.text.Regex;

import kotlin.collections.CollectionsKt;

public final class i_2 implements kotlin.jvm.functions.Function0 {
    /**
     * Chooses the case in invoke; kinds 10 and 15 do nothing and return Unit.
     */
    public final int kind;

    public i_2(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.kind) {
                case 7:
                    // Sleeps half a second on the calling thread before posting to the activity,
                    // so that thread is blocked for 500 ms.
                    Thread.sleep(500L);
                    App.Companion.withActivity(new SwitchInvoker(24));

                    return Unit.INSTANCE;
                case 8:
                    // Matches text like "Invalid item position 12(offset:12).state:5", with digits
                    // in all three slots; the dot before state is escaped.
                    return new Regex("Invalid item position \\d+\\(offset:\\d+\\)\\.state:\\d+");
                case 9:
                    UrlRouter.openInApp("m:private-space");
                    return Unit.INSTANCE;
                case 10:
                    return Unit.INSTANCE;
                case 11:

                    // The name is bookmark_ plus a 14-digit local timestamp down to the second
                    // plus .html, so each second yields a new name.
                    String fileName = ErrorLogger.concat("bookmark_", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis())), ".html");
                    String message = ErrorLogger.concat("\n文件名：", fileName, " \n\n注意：这里备份导出仅备份网页地址（生成规范的书签备份文件，轻站书签只能本软件可用，因此这里不同时导出），如需备份数据，建议使用设置中的备份进行数据备份。\n");

                    // The confirm action's callback is bound to the generated file name.
                    androidx.compose.foundation.h callback = new androidx.compose.foundation.h(fileName, 1);

                    App.Companion.withActivity(new ConfirmOrEditAction("创建书签备份", message, "确定", "取消", callback, 0));

                    return Unit.INSTANCE;
                case 12:
                    App.Companion.withWebPage(new MultiActionFunction(18));
                    return Unit.INSTANCE;
                case 13: {
                    // One client, following redirects, with the timeout plugin and the engine
                    // block; it closes its engine when it is closed.
                    HttpClient client = HttpClientKt.HttpClient(OkHttp.INSTANCE, (kotlin.jvm.functions.Function1<HttpClientConfig<OkHttpConfig>, Unit>) config -> {
                        config.setFollowRedirects(true);
                        config.install(HttpTimeoutKt.getHttpTimeout(), new ActionParams(13));
                        config.engine(new MultiActionFunction(19));
                        return Unit.INSTANCE;
                    });

                    // Both downloaders share the one client, in this order: HTTP first, then M3U8.
                    List list = CollectionsKt.listOf(new DownloadSource[]{new HttpDownloader(client), new M3u8Downloader(client)});

                    DownloadDirectory directory = new DownloadDirectory();

                    // Each call builds a new client and manager; nothing is cached here.
                    return new DownloadTaskManager(list, directory);
                }
                case 15:
                    return Unit.INSTANCE;
                // Any kind not listed above returns a new list.
                default:
                    return new ArrayList<>();
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; this throw only tells the compiler the path ends.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as from Thread.sleep) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is, with no
        // ClassCastException.
        throw (T) thrown;
    }
}
