/*
 * Adapts a two-argument Kotlin callback to one of two actions chosen by kind. Kind 0 forwards the
 * Intent argument to the Function1 held in second. Every other kind saves an edited name and
 * value. That branch looks up the UaSql row for the ListItem in first and creates one when none
 * exists. It writes both strings, copies them onto the item, and refreshes the ListView in second.
 */
package cn.obsavan.apps.utils;

import android.content.Intent;

import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.App;
import cn.obsavan.apps.sql.UaSql;
import cn.obsavan.page.ivue.listview.ListView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import org.litepal.LitePal;

/** Two-argument callback; {@code kind} selects which action runs. */
public final class ActivityResultHandler implements Function2<Object, Object, Unit> {

    public final int kind;
    public final Object first;
    public final Object second;

    public ActivityResultHandler(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Unit invoke(Object obj, Object obj2) {
        switch (kind) {
            case 0:
                ((Number) obj).intValue();
                ((Intent) obj2).getClass();
                ((Intent) first).getData();
                ((Function1) second).invoke((Intent) obj2);
                return Unit.INSTANCE;
            default:
                ListItem item = (ListItem) first;
                ListView listView = (ListView) second;
                String name = (String) obj;
                String value = (String) obj2;
                name.getClass();
                value.getClass();
                // An empty name or value only shows a toast; nothing is saved and the list is left
                // untouched.
                if (name.length() == 0 || value.length() == 0) {
                    App.Companion.toastRes(cn.obsavan.mbrowser.R.string.值不可为空);
                } else {
                    // LitePal.find returns null when no row has this id, so the edit falls back to
                    // inserting a new row instead of failing.
                    UaSql sql = LitePal.find(UaSql.class, item.getId());
                    if (sql == null) {
                        sql = new UaSql(name, value);
                    }
                    sql.setName(name);
                    sql.setValue(value);
                    sql.save();
                    item.setName(name);
                    item.setMsg(value);
                    // The database write happens before the item and list update, so the row shown
                    // after refresh already matches the stored one.
                    listView.re();
                }
                return Unit.INSTANCE;
        }
    }
}
