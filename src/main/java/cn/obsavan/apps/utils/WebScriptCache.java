/*
 * Keeps a process-wide list of enabled web scripts and brings one entry back in line with the
 * database by id. A cached script that is missing or disabled in the database is dropped. One that
 * is still enabled is updated in place. An id not cached yet is added only when its row exists and
 * is enabled.
 */
package cn.obsavan.apps.utils;

import cn.obsavan.apps.sql.WebScriptSql;
import cn.obsavan.page.web.script.WebScriptItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.litepal.LitePal;

public final class WebScriptCache {

    public static boolean loaded;
    @NotNull
    public static final CopyOnWriteArrayList<WebScriptItem> scripts = new CopyOnWriteArrayList<>();

    /** Refreshes, removes or adds the cached script with the given id from the database. */
    public static final void syncWebScript(long id) {
        CopyOnWriteArrayList<WebScriptItem> copyOnWriteArrayList = scripts;
        Iterator<WebScriptItem> it = copyOnWriteArrayList.iterator();
        while (it.hasNext()) {
            WebScriptItem next = it.next();
            // Ids are assumed unique: only the first cached match is handled before returning.
            if (next.getID() == id) {
                WebScriptSql webScriptSql = LitePal.find(WebScriptSql.class, id);
                // Only enable == 1 counts as enabled; a deleted row and any other value both evict
                // the entry.
                if (webScriptSql == null || webScriptSql.getEnable() != 1) {
                    copyOnWriteArrayList.remove(next);
                    return;
                }
                WebScriptItem webScriptItem = ExtendUtils.toWebScriptItem(webScriptSql);
                // The existing object is kept and its lists are refilled, so holders of this item
                // see the new require and match values. Only require, match, runat and filePath
                // are refreshed.
                java.util.List<String> require = next.getRequire();
                require.clear();
                require.addAll(webScriptItem.getRequire());
                java.util.List<String> match = next.getMatch();
                match.clear();
                match.addAll(webScriptItem.getMatch());
                next.setRunat(webScriptItem.getRunat());
                next.setFilePath(webScriptItem.getFilePath());
                return;
            }
        }
        // If the id is not cached, the row is read again and appended only when it exists and is
        // enabled.
        WebScriptSql newScriptSql = LitePal.find(WebScriptSql.class, id);
        if (newScriptSql == null || newScriptSql.getEnable() != 1) {
            return;
        }
        copyOnWriteArrayList.add(ExtendUtils.toWebScriptItem(newScriptSql));
    }
}
