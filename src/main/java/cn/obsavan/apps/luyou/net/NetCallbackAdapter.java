/*
 * Adapts a three-argument click callback onto several unrelated actions, chosen by the kind fixed
 * at construction, with the stored target cast to whatever type that action needs. Kind 0 turns a
 * state, text and header map into NetCallback results, kind 1 packs an extension into a file, kind
 * 2 reloads a list's resources, kind 3 passes two strings on, kind 4 opens a file context menu,
 * and any other kind unlocks a mutex. The target's real type and the argument types must match the
 * kind, or the casts in invoke fail.
 */
package cn.obsavan.apps.luyou.net;

import cn.obsavan.apps.App;
import cn.obsavan.apps.sql.KuoZhanSql;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.apps.utils.ExtendUtils;
import cn.obsavan.page.ExtendStudio;
import cn.obsavan.page.extend.WebResListView;
import cn.obsavan.page.ivue.listview.treelist.TreeListItem;
import cn.obsavan.toolutils.utils.StringUtilsKt;
import cn.nr19.browser.core.download.DownloadFiles;

import functions.BiFunction;
import functions.ItemClickCallback;

import java.io.File;
import java.util.Map;

import kotlin.Unit;
import kotlin.text.StringsKt;

import okhttp3.Headers;

import java.util.Objects;

/**
 * 三参数回调，具体行为由 kind 决定
 */
public final class NetCallbackAdapter implements ItemClickCallback {
    public final int kind;
    public final Object target;

    /**
     * Builds a kind-0 adapter; the fetcher argument is not stored, only the callback is kept as
     * the target.
     */
    public NetCallbackAdapter(NetWebView fetcher, NetCallback callback) {
        kind = 0;
        this.target = callback;
    }

    @Override
    public final Object invoke(Object first, Object second, Object third) {
        switch (kind) {
            case 0: {
                NetCallback callback = (NetCallback) this.target;
                int state = (Integer) first;
                String text = (String) second;
                Map map = (Map) third;
                // State 0 means success: the text is handed over as the code, and a null map
                // yields null headers rather than an empty set.
                if (state == 0) {
                    callback.onSuccess(text, map != null ? Headers.of(map) : null);
                } else {
                    callback.error("\u672a\u77e5\u9519\u8bef");
                }
                return Unit.INSTANCE;
            }
            case 1: {
                KuoZhanSql sql = (KuoZhanSql) this.target;
                String fileName = (String) first;
                String text = (String) second;
                boolean flag = (Boolean) third;
                Unit result;
                // Both the file name and the text must be non-empty before packing; otherwise only
                // a warning toast is shown.
                if (!StringUtilsKt.isNullOrEmpty(fileName) && !StringUtilsKt.isNullOrEmpty(text)) {
                    File file = ExtendUtils.packExtension(sql, null, null, flag);
                    if (!file.exists()) {
                        App.Companion.toast(App.Companion.getString(cn.obsavan.mbrowser.R.string.打包失败));
                    } else {
                        // Appends .mkz unless the name already ends with it, checked
                        // case-sensitively: "rules" becomes "rules.mkz", while "rules.mkz" is kept
                        // as it is.
                        String path = DownloadFiles.INSTANCE.publishFile(file, !StringsKt.endsWith(fileName, ".mkz", false) ? fileName.concat(".mkz") : fileName);
                        if (path != null) {
                            App.Companion.toast(App.Companion.getString(cn.obsavan.mbrowser.R.string.已打包到文件) + " " + path);
                        } else {
                            App.Companion.toast(App.Companion.getString(cn.obsavan.mbrowser.R.string.打包失败));
                        }
                        // The packed file is deleted after publishing whether or not a path came
                        // back.
                        file.delete();
                    }
                    result = Unit.INSTANCE;
                } else {
                    App.Companion companion = App.Companion;
                    companion.toast(companion.getString(cn.obsavan.mbrowser.R.string.值不可为空));
                    result = Unit.INSTANCE;
                }
                return result;
            }
            case 2: {
                WebResListView listView = (WebResListView) this.target;
                int position = (Integer) second;
                listView.loadResources(position);
                return Unit.INSTANCE;
            }
            case 3: {
                BiFunction callback = (BiFunction) this.target;
                String name = (String) first;
                String value = (String) second;
                // All three arguments must be non-null, though only the first two reach the
                // callback.
                Objects.requireNonNull(name);
                Objects.requireNonNull(value);
                Objects.requireNonNull((String) third);
                callback.invoke(name, value);
                return Unit.INSTANCE;
            }
            case 4:
                return ((ExtendStudio) this.target).showFileContextMenu((Boolean) first, (TreeListItem) second, (Integer) third);
            default: {
                kotlinx.coroutines.sync.Mutex mutex = (kotlinx.coroutines.sync.Mutex) this.target;
                // kind 5: nothing constructs it; the mutex's owner field (b_2.h) isn't public in the library
                mutex.unlock(null);
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * Generic constructor for kinds 1 to 4; the target must have the type that kind casts it to.
     */
    public NetCallbackAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * The owner argument is not stored, so unlock is always called with a null owner.
     */
    public NetCallbackAdapter(kotlinx.coroutines.sync.Mutex mutex, Object owner) {
        kind = 5;
        this.target = mutex;
    }
}
