/*
 * Two-argument callback chosen by mode. Mode 0 passes the target script, a string and a second
 * script to CheckUpdataScriptKt.checkVersion. Any other mode may select a list row.
 */
package cn.obsavan.apps.utils;

import cn.obsavan.apps.sql.WebScriptSql;
import cn.obsavan.page.ivue.listview.ListView;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ScriptResultCallback implements Function2 {
    public final int mode;
    public final Object target;

    public ScriptResultCallback(Object obj, int i) {
        this.mode = i;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                CheckUpdataScriptKt.checkVersion((WebScriptSql) this.target, (String) obj, (WebScriptSql) obj2);
                return Unit.INSTANCE;
            default:
                ListView List = (ListView) this.target;
                boolean z6 = (Boolean) obj;
                int intValue = (Integer) obj2;
                // Only a true flag selects the row at the given index, so (true, 2) selects row 2
                // and (false, 2) does nothing.
                if (z6) {
                    Widget.selectListItem(List, intValue);
                }
                return Unit.INSTANCE;
        }
    }
}
