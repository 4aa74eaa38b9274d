/*
 * Fills an extension group picker dialog after its view is built. The five arguments must arrive
 * in this order: custom view, dialog, add icon, cancel text and confirm text. Each ExtendGroupSql
 * in items becomes a list row keyed by its id. The add icon opens ActionClickListener mode 5 on
 * the list, and cancel goes to DialogClickListener mode 2 with the dialog and the FvExtend.
 */
package cn.obsavan.page.extend;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.sql.ExtendGroupSql;
import cn.obsavan.page.ivue.listview.ListView;
import app.callback.DialogClickListener;
import kotlin.Unit;
import kotlin.jvm.functions.Function5;

import java.util.Iterator;
import java.util.List;

public final class ExtendGroupDialogAction implements Function5 {
    public final List items;
    public final ListView listView;
    public final FvExtend extend;

    public ExtendGroupDialogAction(List list, ListView listView, FvExtend fvExtend) {
        this.items = list;
        this.listView = listView;
        this.extend = fvExtend;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4, Object obj5) {
        // Each cast throws ClassCastException if a caller passes the arguments in any other order.
        View customView = (View) obj;
        Dialog dialog = (Dialog) obj2;
        ImageView imgAdd = (ImageView) obj3;
        TextView cancel = (TextView) obj4;
        TextView confirm = (TextView) obj5;
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            ExtendGroupSql extendGroupSql = (ExtendGroupSql) it.next();
            // The long id is narrowed to int, so a row id equals its group id only while that id
            // fits in an int.
            this.listView.addItem(new ListItem((int) extendGroupSql.getId(), extendGroupSql.getName(), null));
        }
        imgAdd.setOnClickListener(new ActionClickListener(this.listView, 5));
        cancel.setOnClickListener(new DialogClickListener(dialog, this.extend, 2));
        // Hidden as GONE, so the confirm button takes no space at all.
        confirm.setVisibility(View.GONE);
        return Unit.INSTANCE;
    }
}
