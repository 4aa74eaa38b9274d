package cn.obsavan.extend.jian;

import android.os.Process;

import java.io.File;

import io.ktor.client.plugins.HttpTimeoutConfig;
import kotlin.Unit;

/**
 * One class for several one-argument callbacks; kind picks the body, and arg must have the type
 * that case casts to. Raw, so Java callers can hand it to any one-argument function parameter.
 */
public final class ActionParams implements functions.ValueCallback2 {
    public final int kind;

    public ActionParams(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (kind) {
            case 11:
                // The disguised package name takes effect on the next start: choice 0 ends the
                // process at once, any other choice leaves the app running.
                if ((Integer) arg == 0) {
                    Process.killProcess(Process.myPid());
                }
                return Unit.INSTANCE;
            case 13: {
                // The download client's timeouts: 10 minutes for a whole request, 30 s to connect
                // or between socket reads.
                HttpTimeoutConfig config = (HttpTimeoutConfig) arg;
                config.setRequestTimeoutMillis(10L * 60 * 1000);
                config.setConnectTimeoutMillis(30 * 1000L);
                config.setSocketTimeoutMillis(30 * 1000L);
                return Unit.INSTANCE;
            }
            case 15: {
                // The nav bar's title: the search page opens over the tabs, holding the current page.
                app.fragment2.BaseTabFragment tab = (app.fragment2.BaseTabFragment) arg;
                tab.onPageChanged(tab.getCurrentPage());
                return Unit.INSTANCE;
            }
            case 16:
                // Walk filter: only files are taken, folders are skipped.
                return ((File) arg).isFile();
            default:
                // 10, 12: the single button of an information dialog; the dialog closes itself.
                return Unit.INSTANCE;
        }
    }
}
