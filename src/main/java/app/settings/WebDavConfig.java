/*
 * Holds WebDAV sync settings and lazily picks a temporary file path. getTempFilePath builds a file
 * name in the config temp directory from a hash of the current time, the URL and the prefix, then
 * keeps that name for later calls.
 */
package app.settings;

import app.compat.CompatFns;

import app.files.CommonUtils;

import cn.obsavan.apps.AppData;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public final class WebDavConfig {

    public boolean syncEnabled;
    @NotNull public String davUrl = "https://dav.jianguoyun.com/dav/";
    @NotNull public String account = "";
    @NotNull public String password = "";
    @NotNull public String prefix = "";
    public boolean autoSync;

    @NotNull public String cachePath = "";

    /** 临时文件路径 */
    @NotNull
    public String getTempFilePath() {
        // A path is generated only while cachePath is empty, so repeated calls return the same
        // path.
        if (cachePath.length() == 0) {
            cachePath = (AppData.confTmpDir + "/" +
                    CommonUtils.md5("aa" + System.currentTimeMillis() + davUrl + prefix));

            // Regenerates until no file of that name exists; each attempt hashes the current time
            // in milliseconds again.
            while (new File(cachePath).exists()) {
                cachePath = (AppData.confTmpDir + "/" +
                        CommonUtils.md5("aa" + System.currentTimeMillis() + davUrl + prefix));
            }
        }

        return cachePath;
    }
}
