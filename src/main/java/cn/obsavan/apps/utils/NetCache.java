/*
 * File-backed cache for network text. Each URL is keyed by its MD5 hash, which names both a .tmp
 * file under the net/ cache folder and a CacheSql row of sort net holding the write time and a
 * lifetime in seconds. writeCache stores the file first and only then records the row; readCache
 * checks the row's expiry before reading the file.
 */
package cn.obsavan.apps.utils;

import cn.obsavan.apps.AppData;
import cn.obsavan.apps.sql.CacheSql;
import cn.obsavan.toolutils.utils.StringUtilsKt;

import app.compat.CompatFns;

import app.files.CommonUtils;
import app.files.FileUtils2;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.litepal.LitePal;

/**
 * 网络缓存：内容存为 cacheDir 下的文件，过期信息记在 CacheSql 中
 */
public final class NetCache {
    @NotNull
    public final String cacheDir;

    public NetCache() {
        // The folder is created with its parents if absent; a failed mkdirs is not reported.
        this.cacheDir = CompatFns.concat(AppData.cacheDir, "net/");
        File df = new File(cacheDir);
        if (!df.exists()) {
            df.mkdirs();
        } else {
            df.isDirectory();
        }
    }

    @Nullable
    public final String readCache(@NotNull String url) {
        final String file = CommonUtils.md5(url);
        final CacheSql data = LitePal.where("sign=? and sort=?", file, "net").findFirst(CacheSql.class);
        if (data == null)
            return null;
        // A lifetime of -1 never expires. Otherwise the entry lapses once time + stime*1000 is
        // before now: written at 1,000,000 ms with stime 60, it is stale after 1,060,000 ms. stime
        // is widened to long before multiplying, so large values do not overflow int.
        if (data.stime != -1 && data.time + (long) data.stime * 1000 < System.currentTimeMillis()) {
            data.delete();
            return null;
        }
        try {
            final String path = cacheDir + file + ".tmp";
            if (FileUtils2.fileExists(path))
                return FileUtils2.readFileText(path);
        } catch (Exception ignored) {}
        return null;
    }

    public final boolean writeCache(int stime, @Nullable String url, @Nullable String text) {
        try {
            if (StringUtilsKt.isNullOrEmpty(url)) {
                return false;
            }
            final String file = CommonUtils.md5(url);

            final String path = cacheDir + file + ".tmp";
            // A null text is stored as an empty file. The row is written only when the file write
            // succeeds, and an existing row for the same URL is updated rather than duplicated.
            boolean s = FileUtils2.writeString(new File(path), text == null ? "" : text);
            if (s) {
                CacheSql data = LitePal.where("sign=? and sort=?", file, "net").findFirst(CacheSql.class);
                if (data == null) {
                    data = new CacheSql();
                }
                data.sign = file;
                data.sort = "net";
                data.time = System.currentTimeMillis();
                data.stime = stime;
                data.save();
            }
            return s;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
