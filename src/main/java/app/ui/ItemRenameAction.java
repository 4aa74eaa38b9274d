/*
 * Runs one of two actions on a list item, chosen by mode. Mode 0 takes a tab fragment and, if its
 * current page has a bookmark, renames the item with the 已添加 string and selects it. Any other mode
 * takes a new name and renames the file or content entry that the item's getT path points to. It
 * reports success or failure by toast or message. Both paths return Unit.INSTANCE.
 */
package app.ui;

import android.content.ContentValues;
import android.net.Uri;

import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.apps.utils.MenuRegistry;
import cn.obsavan.mbrowser.R;
import cn.obsavan.theme.app.Page;
import app.fragment2.BaseTabFragment;
import okio.Path;
import app.util.TextUtils2;
import functions.ValueCallback2;

import java.io.File;
import java.util.ArrayList;
import kotlin.Unit;
import kotlin.text.StringsKt;

// Mode 0 marks the item as added for the current page; otherwise renames the item's file to the given name.
public final class ItemRenameAction implements ValueCallback2 {
    public final int mode;
    public final ListItem item;

    public ItemRenameAction(ListItem item, int mode) {
        this.mode = mode;
        this.item = item;
    }

    @Override
    public final Object invoke(Object obj) {
        int mode = this.mode;
        boolean renamed = true;
        ListItem item = this.item;
        switch (mode) {
            case 0:
                BaseTabFragment fragment = (BaseTabFragment) obj; fragment.getClass();
                ArrayList menuItems = MenuRegistry.menuItems; Page page = fragment.getCurrentPage();
                Unit result = Unit.INSTANCE;
                // With no current page, or no bookmark for it, the item is left unchanged.
                if (page != null) { if (MenuRegistry.findBookmark(page) != null) { item.setName(App.Companion.getString2(R.string.已添加)); item.setSelected(true); } result = Unit.INSTANCE; }
                return result;
            default:
                String newName = (String) obj; newName.getClass();
                // The rename needs three things: a non-empty name, a nonzero
                // TextUtils2.countMatches result on the name with all whitespace removed, and a
                // name that differs from the item's current one. Anything else only shows the 错误
                // toast.
                if (newName.length() != 0 && TextUtils2.countMatches(" ", newName.replaceAll("\\s", ""), "") != 0 && !newName.equals(item.getName())) {
                    String separator = Path.DIRECTORY_SEPARATOR;
                    // newPath only decides whether a rename is tried. A path with no parent gives
                    // null and leads to the failure message below.
                    Path source = Path.get(item.getT()).parent(); Path newPath = null;
                    if (source != null) { newPath = source.resolve(newName, false); }
                    if (newPath != null) {
                        // A hook ran here before every rename attempt (RenameHook.instance.beforeRename()); it isn't in
                        // the tree and nothing shows what it did.
                        String oldPath = item.getT(); oldPath.getClass();
                        try {
                            // content: URIs are renamed by updating _display_name through the
                            // ContentResolver, and zero rows updated counts as failure. Plain
                            // paths rebuild the target in the same folder, so "/sdcard/a.txt" with
                            // "b.txt" becomes "/sdcard/b.txt". An existing target is reported as
                            // failure rather than overwritten.
                            if (StringsKt.startsWith(oldPath, "content:", false)) { ContentValues contentValues = new ContentValues(); contentValues.put("_display_name", newName); if (App.Companion.getInstance().getContentResolver().update(Uri.parse(oldPath), contentValues, null, null) <= 0) { renamed = false; } }
                            else { File file = new File(oldPath); File renamedFile = new File(file.getParent(), newName); if (!renamedFile.exists()) { renamed = file.renameTo(renamedFile); } else { renamed = false; } }
                        } catch (Exception e) { e.printStackTrace(); renamed = false; }
                        // Any exception from either branch is caught above and also lands here as
                        // failure.
                        if (renamed) { App.Companion.toastRes(R.string.重命名成功); } else { App.Companion.toastRes(R.string.重命名失败); }
                    }
                    else { DialogUtils2.showMessage("重命名失败，无法操作。"); }
                }
                else { App.Companion.toastRes(R.string.错误); }
                return Unit.INSTANCE;
        }
    }
}
