/*
 * Installs an extension described by a DataItem entry. install reads the type, url, sign, name,
 * version, icon and description fields, turning missing ones into empty strings; the icon falls
 * back from img to icon and the description from info to msg. An empty url stops with a message.
 * Entries whose type marks a Firefox add-on are downloaded to the temp directory as an .xpi and
 * passed to ExtensionInstallAction; all others go to ExtendUtils.installStr with an
 * ExtendOpenAction.
 */
package cn.obsavan.page.extend;

import cn.obsavan.apps.App;
import cn.obsavan.apps.AppData;
import cn.obsavan.apps.luyou.net.NetRequestUtils;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.apps.utils.ExtendUtils;
import cn.obsavan.mbrowser.R;
import cn.obsavan.toolutils.utils.StringUtilsKt;
import app.list.DataItem;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import app.files.CommonUtils;

public final class ExtendInstaller {
    public static final void install(DataItem entry, boolean openAfter, Function2 callback) {
        String str = "";
        String string = entry.getString("type");
        if (string == null) {
            string = "";
        }
        String rawUrl = entry.getString("url");
        if (rawUrl == null) {
            rawUrl = "";
        }
        // The url is trimmed, so a whitespace-only url counts as empty in the check below.
        String url = StringsKt.trim(rawUrl).toString();
        String sign = entry.getString("sign");
        if (sign == null) {
            sign = "";
        }
        String name = entry.getString("name");
        if (name == null) {
            name = "";
        }
        final int version = StringUtilsKt.toIntValue(entry.getString("version"));
        String img = entry.getString("img");
        if (img == null) {
            img = "";
        }
        if (StringsKt.isBlank(img)) {
            img = entry.getString("icon");
            if (img == null) {
                img = "";
            }
        }
        String info = entry.getString("info");
        if (info == null) {
            info = "";
        }
        if (StringsKt.isBlank(info)) {
            String msg = entry.getString("msg");
            // When info is blank, msg is used, and when msg is also missing the description
            // becomes the empty str.
            info = msg != null ? msg : str;
        }
        if (url.length() == 0) {
            DialogUtils2.showMessage(App.Companion.getString2(R.string.安装失败).concat(" 空地址"));
            return;
        }
        // Only the trimmed copy is matched; for example " Firefox " trims to "Firefox" and matches
        // case-insensitively. The untrimmed type string is still what ExtendOpenAction receives.
        String typeName = StringsKt.trim(string).toString();
        // everything except a Firefox add-on goes through the regular extension installer
        if (typeName.length() == 0 || !typeName.equals("100") && !typeName.equals("火狐扩展")
                && !typeName.equalsIgnoreCase("firefox") && !typeName.equals(App.Companion.getString2(R.string.火狐扩展))) {
            // If installStr throws, the error is shown with the failure text and the callback is
            // never invoked.
            try {
                ExtendUtils.installStr(url, new ExtendOpenAction(string, openAfter, callback::invoke));
                return;
            } catch (Exception e) {
                DialogUtils2.showMessage(App.Companion.getString2(R.string.安装失败) + " " + e);
                return;
            }
        }
        // The temp file name is the md5 of the url plus ".xpi", so repeated installs from the same
        // url use the same file name in tmpDir.
        final String fileName = CommonUtils.md5(url) + ".xpi";
        NetRequestUtils.INSTANCE.startDownload(AppData.tmpDir, fileName, url, true,
                new ExtensionInstallAction(fileName, sign, name, version, img, info, openAfter, callback::invoke));
    }

    public static final boolean isStoreUrl(String url) {
        // Returns true when the url contains "/v1/store", matched case-sensitively.
        return StringsKt.contains(url, "/v1/store/feed", false) || StringsKt.contains(url, "/v1/store", false);
    }
}
