/*
 * Install requests never reach the caller as thrown exceptions: a missing Uri returns quietly, and
 * a copy failure or an exception thrown during the install call ends in a message dialog.
 */
package cn.obsavan.page.extend;

import android.content.Intent;
import android.net.Uri;

import app.action2.UrlRouter;
import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.apps.utils.ExtendUtils;
import cn.obsavan.mbrowser.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.io.File;
import java.util.HashMap;

/**
 * Callback chosen by type. Type 0 opens a URL string (an add-on's options page). Any other type takes an Intent,
 * copies its data Uri to a local file and checks that file as an extension.
 */
public final class FvExtendInstallAction implements Function1 {
    public final FvExtend extend;
    public final int type;

    public FvExtendInstallAction(FvExtend fvExtend, int i) {
        this.type = i;
        this.extend = fvExtend;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.type) {
            case 0:
                String url = (String) obj;
                this.extend.loadUrl(url);
                return Unit.INSTANCE;
            default:
                final Object result;
                final Intent it = (Intent) obj;
                HashMap<String, Boolean> hashMap = UrlRouter.tempFiles;
                Uri data = it.getData();
                // An Intent without a data Uri returns Unit and shows no message.
                if (data == null) {
                    result = Unit.INSTANCE;
                } else {
                    // A null file means the copy failed, which is reported through the fixed
                    // read-failure message.
                    final File file = UrlRouter.copyUriToFile(data, null);
                    if (file == null) {
                        DialogUtils2.showMessage("读取文件失败");
                    } else {
                        try {
                            ExtendUtils utils = ExtendUtils.INSTANCE;
                            // The local path becomes a "file:" URL, so /a/b.zip is passed as
                            // "file:/a/b.zip". The result is reported through an
                            // ExtendIntentCallback of type 2 on the page.
                            ExtendUtils.installSafely("file:" + file.getPath(), new ExtendIntentCallback(this.extend, 2));
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The dialog joins the localized failure title and the exception's
                            // text with a blank line between them.
                            DialogUtils2.showMessage(App.Companion.getString2(R.string.安装失败) + "\n\n" + e);
                        }
                    }
                    result = Unit.INSTANCE;
                }
                return result;
        }
    }
}
