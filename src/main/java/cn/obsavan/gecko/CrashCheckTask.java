/*
 * Runs one startup job on whatever thread executes it. Kind 1 warms up BingFanyi. Kind 2 looks at
 * the file that CrashHandler.pendingCrashFile names and then deletes it when blank, reports it
 * silently when auto-reporting is on, or otherwise asks the user through a confirm dialog.
 */
package cn.obsavan.gecko;

import app.browser.CallbackDispatcher;
import app.settings.AppSettings;
import app.settings.SetupPrefs;
import app.ui.MultiActionLambda;
import cn.obsavan.apps.App;
import cn.obsavan.apps.CrashHandler;
import cn.obsavan.apps.utils.ConfirmOrEditAction;
import cn.obsavan.ativitity.MainActivity;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.web.fanyi.BingFanyi;

import java.io.File;

import kotlin.text.StringsKt;
import com.blankj.utilcode.util.FileIOUtils;

/**
 * Runs one startup job chosen by $kind. Kind 2 runs from MainActivity once the main page is set up.
 * Kind 0 called 火狐扩展动作.firePopupHandedOver and the default set app.state.ReadyFlag.ready; neither
 * member is in the tree, so both do nothing.
 */
public final class CrashCheckTask implements Runnable {
    public final int $kind;

    public CrashCheckTask(int i) {
        this.$kind = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.$kind) {
            case 0:
                break;
            case 1:
                BingFanyi.warmup();
                break;
            case 2:
                int i = MainActivity.initialIndex;
                // firstOpen defaults to true, so when nothing is stored yet the whole block is
                // skipped, including the dispatch at the end.
                if (!SetupPrefs.getSetupBoolean("firstOpen", true)) {
                    File file = CrashHandler.pendingCrashFile();
                    if (file.exists()) {
                        // Read the pending crash record; a failed read counts as no content.
                        String str;
                        try {
                            str = FileIOUtils.readFile2String(file, null);
                        } catch (Throwable th) {
                            str = null;
                        }
                        if (str == null) {
                            str = "";
                        }
                        // Blank content is removed without a dialog. A file that could not be read
                        // also ends here, since the null was turned into an empty string above.
                        if (StringsKt.isBlank(str)) {
                            file.delete();
                        } else if (AppSettings.crashAutoReport) {
                            CrashHandler.reportSilently(file, str);
                        } else {
                            String title = App.Companion.getString2(R.string.检测到异常记录);
                            String message = App.Companion.getString2(R.string.手动反馈崩溃说明);
                            String feedbackText = App.Companion.getString2(R.string.反馈);
                            String ignoreText = App.Companion.getString2(R.string.忽略);
                            // Holds both the crash file and its text so the feedback button can
                            // act on them.
                            MultiActionLambda feedbackAction = new MultiActionLambda(file, str, 17);
                            // The dialog goes through App.Companion.withActivity because this task
                            // holds no Activity of its own.
                            App.Companion.withActivity(new ConfirmOrEditAction(title, message, feedbackText, ignoreText, feedbackAction, 0));
                        }
                    }
                    // Runs on every launch that passes the firstOpen check, whether or not a crash
                    // file existed.
                    App.Companion.withActivity(new CallbackDispatcher(18));
                }
                break;
            default:
                break;
        }
    }
}
