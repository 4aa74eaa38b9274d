/*
 * Refresh callback for an EdListView, where the type passed at construction picks one of two
 * refresh styles. The argument is cast to an activity but is not otherwise used.
 */
package cn.obsavan.page.extend;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.nr19.u.view.list.list_ed.EdListView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class EdListRefreshAction implements Function1 {
    public final EdListView listView;
    public final int type;

    public EdListRefreshAction(EdListView edListView, int i) {
        this.type = i;
        this.listView = edListView;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.type) {
            case 0:
                AppCompatActivity it = (AppCompatActivity) obj;
                // Type 0 hands the refresh to the list's own re() method.
                listView.re();
                return Unit.INSTANCE;
            default:
                AppCompatActivity it2 = (AppCompatActivity) obj;
                // Any other type only tells the adapter that its data changed. It does nothing
                // when the list has no adapter yet.
                RecyclerView.Adapter listAdapter = listView.getAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
                return Unit.INSTANCE;
        }
    }
}
