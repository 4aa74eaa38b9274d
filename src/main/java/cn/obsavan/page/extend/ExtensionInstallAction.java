package cn.obsavan.page.extend;

import java.io.File;

import app.compat.CompatFns;
import functions.BiFunction;
import functions.ValueCallback2;

import cn.obsavan.apps.App;
import cn.obsavan.apps.AppData;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.gecko.火狐扩展入口;
import cn.obsavan.mbrowser.R;

import kotlin.Unit;

/**
 * Runs when a download finishes. False shows the download-failed message. True installs the
 * downloaded file and passes the remaining fields to ExtendInstallTask.
 */
public final class ExtensionInstallAction implements ValueCallback2 {
    public final String fileName;
    public final String name;
    public final String sign;
    public final int type;
    public final String info;
    public final String url;
    public final boolean update;
    public final BiFunction callback;

    public ExtensionInstallAction(String fileName, String name, String sign, int type, String info, String url, boolean update, BiFunction callback) {
        this.fileName = fileName;
        this.name = name;
        this.sign = sign;
        this.type = type;
        this.info = info;
        this.url = url;
        this.update = update;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object obj) {
        // On failure the callback is never passed on or invoked here.
        if (!((Boolean) obj).booleanValue()) {
            DialogUtils2.showMessage(App.Companion.getString2(R.string.下载失败));
        } else {
            // The file is expected in AppData.tmpDir under fileName, so the download must have
            // saved it there under that exact name.
            火狐扩展入口.INSTANCE.从文件安装并提示(new File(CompatFns.concat(AppData.tmpDir, this.fileName)), new ExtendInstallTask(this.name, this.sign, this.type, this.info, this.url, this.update, this.callback));
        }
        return Unit.INSTANCE;
    }
}
