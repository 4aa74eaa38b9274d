/*
 * Handles the result of a six-field bookmark edit form. The form supplies a new name, an old name,
 * a value, a catalog number, a remark and a show-on-home flag. When the name check passes, it
 * updates the held Bookmark, saves it and reports the save result through onSaved. It then adds or
 * removes a home-screen entry depending on mode and the flag. On a failed check it only shows a
 * toast, and the bookmark is left unchanged.
 */
package cn.obsavan.apps.utils;

import cn.obsavan.apps.App;
import cn.obsavan.apps.sql.Bookmark;
import cn.obsavan.toolutils.utils.StringUtilsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function6;
import app.util.TextUtils2;

public final class BookmarkSaveHandler implements Function6 {

    public final Bookmark bookmark;
    public final Function1 onSaved;
    /**
     * Mode 1 changes how the home-screen flag is applied below; any other value adds an entry when
     * the flag is set.
     */
    public final int mode;

    public BookmarkSaveHandler(Bookmark bookmark, Function1 function1, int i) {
        this.bookmark = bookmark;
        onSaved = function1;
        mode = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, Object obj6) {
        String newName = (String) obj;
        String oldName = (String) obj2;
        String value = (String) obj3;
        int intValue = ((Number) obj4).intValue();
        String remark = (String) obj5;
        boolean showOnHome = ((Boolean) obj6).booleanValue();
        newName.getClass();
        oldName.getClass();
        value.getClass();
        remark.getClass();
        // The name is rejected when it is empty, or when the TextUtils2 count over the name with
        // whitespace stripped returns 0.
        if (newName.length() == 0 || TextUtils2.countMatches(" ", newName.replaceAll("\\s", ""), "") == 0) {
            App.Companion.toast(App.Companion.getString2(cn.obsavan.mbrowser.R.string.名称不可为空));
        } else {
            bookmark.setCatalog(intValue);
            bookmark.setName(newName);
            // The url is built from the bookmark id, so id 7 gives ":bookmark/7". The same url is
            // used later as the key for the home entry.
            bookmark.setUrl(":bookmark/" + bookmark.getId());
            // onSaved receives the boolean that LitePal's save returns, not the bookmark itself.
            onSaved.invoke(bookmark.save());
            // A home item is added only when mode is not 1. In mode 1 it is removed by the
            // bookmark url when unticked, and left as is when ticked.
            if (showOnHome && mode != 1) {
                String prefix = StringUtilsKt.prefixOfLength(4, newName);
                // The home entry is labelled with prefixOfLength(4, newName), or with the full
                // name when that call returns null.
                ExtendUtils.saveHomeItem(prefix != null ? prefix : newName, bookmark.getUrl(), "");
            } else if (mode == 1 && !showOnHome) {
                ExtendUtils.deleteHomeItem(bookmark.getUrl());
            }
        }
        return Unit.INSTANCE;
    }
}
