/*
 * Clears cached data for an activity, with the kind choosing how much. Kind 0 removes two
 * shared-preference files, the video cache folders and the temp directory, and swallows any
 * exception. Every other kind wipes the external cache dir, the app caches, AppData.cacheDir, all
 * CacheSql rows and Glide's disk cache. For those kinds the Glide step happens only when the
 * action runs off the main thread.
 */
package cn.obsavan.apps;

import android.app.Activity;
import android.os.Looper;

import app.cache.CacheUtils;
import app.files.FileUtils2;
import logging.Logger2;

import cn.obsavan.apps.sql.CacheSql;
import cn.obsavan.toolutils.utils.StringUtilsKt;

import com.bumptech.glide.Glide;

import java.io.File;

import kotlin.Unit;
import kotlin.text.StringsKt;

import org.litepal.LitePal;

public final class CacheCleaner implements functions.Action {
    public final int kind;
    public final android.app.Activity activity;

    public CacheCleaner(android.app.Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        Object obj = null;
        switch (this.kind) {
            case 0:
                android.app.Activity activity = this.activity;
                try {
                    String path = activity.getFilesDir().getPath();
                    // The parent of the files dir is the app's data dir; for example,
                    // /data/user/0/pkg/files gives /data/user/0/pkg, whose shared_prefs folder
                    // holds the two files deleted below.
                    String parentPath = StringUtilsKt.substringBeforeLast(path == null ? "" : path, "/");
                    java.io.File file = new java.io.File(parentPath != null ? parentPath : "");
                    if (file.isDirectory()) {
                        FileUtils2.deletePath(file.getPath() + "/shared_prefs/tbs_common_switch.xml");
                        FileUtils2.deletePath(file.getPath() + "/shared_prefs/tbs_public_settings.xml");
                    }
                    // The whole VideoCache folder under the external files dir is removed, not
                    // just its contents.
                    FileUtils2.deleteAll(activity.getExternalFilesDir("VideoCache"));
                    java.io.File externalCacheDir = activity.getExternalCacheDir();
                    java.io.File[] fileArrListFiles = externalCacheDir != null ? externalCacheDir.listFiles() : null;
                    if (fileArrListFiles != null) {
                        for (java.io.File child : fileArrListFiles) {
                            if (child != null) {
                                String name = child.getName();
                                name.getClass();
                                // Only children whose name contains "video-cache", matched
                                // case-sensitively, are deleted; other external cache entries
                                // stay.
                                if (StringsKt.contains(name, "video-cache", false)) {
                                    FileUtils2.deleteAll(child);
                                }
                            }
                        }
                    }
                    FileUtils2.deletePath(AppData.tmpDir);
                    // Recreated right after deletion, so AppData.tmpDir exists again, now empty.
                    FileUtils2.ensureDirectory(AppData.tmpDir);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return Unit.INSTANCE;
            case 1:
                Activity activity2 = this.activity;
                File externalCacheDir2 = activity2.getExternalCacheDir();
                if (externalCacheDir2 != null) {
                    FileUtils2.deleteAll(externalCacheDir2);
                }
                CacheUtils.clearAppCaches(App.Companion.getInstance().getActivity());
                FileUtils2.deletePath(AppData.cacheDir);
                // With no conditions given, this deletes every CacheSql row.
                LitePal.deleteAll(CacheSql.class);
                Glide glide = Glide.get(activity2);
                glide.getClass();
                // The disk cache may only be cleared off the main thread
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    glide.clearDiskCache();
                    obj = Unit.INSTANCE;
                } else {
                    Logger2.error("You must call this method on a background thread");
                }
                // On the main thread the Glide disk cache is kept, an error is logged and null is
                // returned instead of Unit, so the two outcomes differ in the result.
                return obj;
            default:
                // Performs the same steps as kind 1.
                Activity activity3 = this.activity;
                File externalCacheDir3 = activity3.getExternalCacheDir();
                if (externalCacheDir3 != null) {
                    FileUtils2.deleteAll(externalCacheDir3);
                }
                CacheUtils.clearAppCaches(App.Companion.getInstance().getActivity());
                FileUtils2.deletePath(AppData.cacheDir);
                LitePal.deleteAll(CacheSql.class);
                Glide glide2 = Glide.get(activity3);
                glide2.getClass();
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    glide2.clearDiskCache();
                    obj = Unit.INSTANCE;
                } else {
                    Logger2.error("You must call this method on a background thread");
                }
                return obj;
        }
    }
}
