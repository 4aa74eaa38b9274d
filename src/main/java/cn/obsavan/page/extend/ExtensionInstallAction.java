/*
 * Callback run with the result of downloading an extension file. On false it shows a failure
 * message. On true it installs the file through 火狐扩展入口.从文件安装并提示 and passes the listing's sign,
 * name, version, icon, message, fetchRemote flag and outer callback on to ExtendInstallTask, which
 * handles the install result.
 */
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

public final class ExtensionInstallAction implements ValueCallback2 {
    public final String fileName;
    public final String sign;
    public final String name;
    public final int version;
    public final String img;
    public final String msg;
    public final boolean fetchRemote;
    public final BiFunction callback;

    public ExtensionInstallAction(String fileName, String sign, String name, int version, String img, String msg, boolean fetchRemote, BiFunction callback) {
        this.fileName = fileName;
        this.sign = sign;
        this.name = name;
        this.version = version;
        this.img = img;
        this.msg = msg;
        this.fetchRemote = fetchRemote;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object obj) {
        if (!((Boolean) obj).booleanValue()) {
            DialogUtils2.showMessage(App.Companion.getString2(R.string.下载失败));
        } else {
            // The path is AppData.tmpDir joined with fileName, so the download must have been
            // saved under exactly that name in the temp directory.
            火狐扩展入口.INSTANCE.从文件安装并提示(new File(CompatFns.concat(AppData.tmpDir, this.fileName)), new ExtendInstallTask(this.sign, this.name, this.version, this.img, this.msg, this.fetchRemote, this.callback));
        }
        return Unit.INSTANCE;
    }
}
