/*
 * Handles three kinds of input, chosen by mode. Mode 0 takes an activity result Intent, copies its
 * data Uri to a local file and installs that file through an extension manager loaded at runtime;
 * a DispatchTask 23 on the FvExtend is passed along, wrapped in an ActionWrapper. Mode 1 installs
 * from a string through ExtendUtils.installSafely with FvActionCallback mode 2. Any other mode
 * just reloads the extension page.
 */
package cn.obsavan.page.extend;

import android.content.Intent;
import android.net.Uri;

import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.apps.utils.ExtendUtils;
import app.text.ErrorLogger;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import app.action2.UrlRouter;
import app.action.DispatchTask;

import java.io.File;

public final class ExtendIntentCallback implements Function1 {
    public final FvExtend extend;
    public final int mode;

    public ExtendIntentCallback(FvExtend fvExtend, int mode) {
        this.mode = mode;
        this.extend = fvExtend;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                Intent it = (Intent) obj;
                final FvExtend fvExtend = this.extend;
                Uri data = it.getData();
                // An Intent with no data Uri is ignored without any message.
                if (data != null) {
                    File copyUriToFile = UrlRouter.copyUriToFile(data, null);
                    if (copyUriToFile != null) {
                        final DispatchTask onInstalled = new DispatchTask(fvExtend, 23);
                        try {
                            // the installer class is resolved at runtime and its method is called by name
                            Pair pair = FvExtend.loadExtensionManager();
                            Class installerClass = (Class) pair.component1();
                            Object installer = pair.component2();
                            // The target must be a method with this exact name that takes (File,
                            // Function0). If the lookup or the call fails, or the method itself
                            // throws, the error is only logged and the user sees nothing.
                            installerClass.getMethod("从文件安装并提示", File.class, Function0.class)
                                    .invoke(installer, copyUriToFile, new ActionWrapper(onInstalled));
                        } catch (Throwable th) {
                            ErrorLogger.logError(th);
                        }
                    } else {
                        DialogUtils2.showMessage("读取文件失败");
                    }
                    return Unit.INSTANCE;
                }
                return Unit.INSTANCE;
            case 1:
                String input = (String) obj;
                ExtendUtils.installSafely(input, new FvActionCallback(this.extend, 2));
                return Unit.INSTANCE;
            default:
                this.extend.reload();
                return Unit.INSTANCE;
        }
    }
}
