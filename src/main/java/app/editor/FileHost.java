/*
 * Defines a host for one file of an extension store and supplies shared file-picking helpers.
 * Implementers provide the FileData and save(). The defaults open file dialogs rooted at the store
 * directory, offer a menu of image sources, and turn absolute paths into paths relative to the
 * file's folder or to the store root. FileData builds the absolute path, folder and root from a
 * store id and a raw path.
 */
package app.editor;

import app.editor.condition.NodeOptionHandler;
import app.studio.DispatchAction;
import app.text.CommonHelpers;

import cn.obsavan.apps.App;
import cn.obsavan.apps.AppData;
import cn.obsavan.apps.utils.ListCardBuilder;
import cn.obsavan.apps.utils.Widget;
import cn.obsavan.mbrowser.R;
import cn.obsavan.toolutils.utils.StringUtilsKt;

import java.util.ArrayList;
import java.util.Iterator;

import functions.ValueCallback2;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import kotlin.text.StringsKt;

public interface FileHost {

    @NotNull
    FileData getFileData();

    @NotNull
    default String getFilePath() {
        return getFileData().path;
    }

    /**
     * Shows the source options as a list card at (x, y). The chosen index is resolved by
     * NodeOptionHandler.
     */
    default void showSourceMenu(float x, float y, @NotNull String str, @NotNull final ValueCallback2 valueCallback2, boolean z) {
        str.getClass();
        // There are five base entries. With z set, a network-file entry is inserted at index 2,
        // which moves the later entries down by one; for example, "BASE64" moves from index 3 to
        // index 4.
        final String[] elements = new String[]{App.Companion.getString2(R.string.选择文件), App.Companion.getString2(R.string.应用图库), App.Companion.getString2(R.string.文字图标), "BASE64", "不设定"};
        ArrayList arrayList = kotlin.collections.CollectionsKt.arrayListOf(elements);
        if (z) {
            arrayList.add(2, App.Companion.getString2(R.string.网络文件));
        }
        // The handler receives the same list, so the chosen index is resolved against whichever
        // layout was built.
        NodeOptionHandler nodeOptionHandler = new NodeOptionHandler(arrayList, this, x, y, str, valueCallback2);
        ArrayList listItems = new ArrayList();
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            String next = (String) it.next();
            CommonHelpers.addListItem(next, listItems);
        }
        App.Companion.withActivity(new ListCardBuilder(listItems, 0, x, y, nodeOptionHandler));
    }

    void save();

    default void pickFile(float x, float y, @NotNull String str, @NotNull ValueCallback2 valueCallback2, boolean z) {
        // The dialog opens at the store root. PathCallback converts the picked path to a relative
        // one, and z selects which base it is relative to.
        Widget.showFileDialog(getFileData().rootDir, new PathCallback(z, valueCallback2, this), x, y, str);
    }

    default void pickPath(float x, float y, @NotNull ValueCallback2<? super String, Unit> valueCallback2) {
        // This is the same dialog with an empty message, but the picked path is handled by
        // DispatchAction in mode 1.
        Widget.showFileDialog(getFileData().rootDir, new DispatchAction(valueCallback2, this, 1), x, y, "");
    }

    @NotNull
    default String stripBasePath(@NotNull String str) {
        str.getClass();
        // parentDir is tried first because it is the longer prefix and lies under rootDir. With
        // rootDir "/e/5/" and parentDir "/e/5/js/", "/e/5/js/b.js" becomes "b.js",
        // "/e/5/css/c.css" becomes "css/c.css", and "/x/y" is returned unchanged. Matching is
        // case-sensitive.
        return StringsKt.startsWith(str, getFileData().parentDir, false) ? str.substring(getFileData().parentDir.length()) :
                StringsKt.startsWith(str, getFileData().rootDir, false) ? str.substring(getFileData().rootDir.length()) : str;
    }

    /**
     * Holds the absolute file path, the file's folder and the store root. All three are derived in
     * the constructor and are meant to share the root as a prefix.
     */
    public static final class FileData {
        public final long storeId;

        @NotNull
        public String path;
        @NotNull
        public String parentDir;
        @NotNull
        public String rootDir;

        /**
         * Example: if extendsDirOf(j) is "/e/5/" and str is "js/a.js", then path is
         * "/e/5/js/a.js", parentDir is "/e/5/js/" and rootDir is "/e/5/".
         */
        public FileData(long j, @NotNull String str) {
            str.getClass();
            path = "";
            parentDir = "";
            rootDir = "";
            storeId = j;
            String webViewCoreUa = AppData.webViewCoreUa;
            String extendsDir = AppData.extendsDirOf(j);
            rootDir = extendsDir;
            // A path that already starts with the root is kept as is; any other path is treated as
            // relative to the root.
            if (StringsKt.startsWith(str, extendsDir, false)) {
                path = str;
            } else {
                path = extendsDir + str;
            }
            String substringBeforeLast = StringUtilsKt.substringBeforeLast(this.path, "/");
            // If the helper returns null, the root directory is used as the folder.
            if (substringBeforeLast != null) {
                extendsDir = substringBeforeLast;
            }
            parentDir = extendsDir;
            // parentDir always ends with "/", so stripBasePath also removes the separator and
            // leaves no leading slash.
            if (!StringsKt.endsWith(extendsDir, "/", false)) {
                parentDir = extendsDir + "/";
            }
        }
    }
}
