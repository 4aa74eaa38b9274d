/*
 * Rebuilds the shared web script cache when invoked. It empties the cache, then, if enabled,
 * refills it from every stored script row marked enabled, converting each row.
 */
package cn.obsavan.apps.utils;

import cn.obsavan.apps.sql.WebScriptSql;
import cn.obsavan.page.web.script.WebScriptItem;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import app.text.StrFormat;
import org.litepal.LitePal;
import kotlin.Unit;

public final class WebScriptLoader implements kotlin.jvm.functions.Function0 {
    public final boolean enabled;

    public WebScriptLoader(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final Object invoke() {
        CopyOnWriteArrayList<WebScriptItem> scripts = WebScriptCache.scripts;
        // Clearing happens before the flag check, so a loader built with false leaves the cache
        // empty. During a reload, readers can see the list empty or partly refilled.
        scripts.clear();
        if (this.enabled) {
            // Only rows with enable=1 are loaded, in the order the query returns them.
            Iterator iterator = StrFormat.findIterator(LitePal.where("enable=1"), WebScriptSql.class);
            while (iterator.hasNext()) {
                WebScriptSql it = (WebScriptSql) iterator.next();
                scripts.add(ExtendUtils.toWebScriptItem(it));
            }
        }
        return Unit.INSTANCE;
    }
}
