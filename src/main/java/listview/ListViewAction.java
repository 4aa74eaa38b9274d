/*
 * Callback bound to a ListView and an item position, with mode choosing what it does. Mode 0 takes
 * an activity and refreshes that item through the adapter. Any other mode takes an Integer and
 * removes the item when the value is 0. Both paths return Unit, and an argument of the wrong type
 * throws ClassCastException.
 */
package listview;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.obsavan.page.ivue.listview.ListView;

import functions.ValueCallback2;

import kotlin.Unit;

public final class ListViewAction implements ValueCallback2 {
    public final int position;
    public final ListView listView;
    public final int mode;

    public ListViewAction(ListView listView, int i, int mode) {
        this.mode = mode;
        this.listView = listView;
        this.position = i;
    }

    @Override
    public final Object invoke(Object out) {
        int position = this.position;
        ListView listView = this.listView;

        switch (mode) {
            case 0: {
                AppCompatActivity activity = (AppCompatActivity) out;
                int pi = ListView.DEFAULT_INDEX;
                // Null check: a null activity throws NullPointerException.
                activity.getClass();
                RecyclerView.Adapter<?> adapter = listView.getNAdapter();
                if (adapter != null) {
                    adapter.notifyItemChanged(position);
                }
                return Unit.INSTANCE;
            }
            default: {
                // A null Integer throws NullPointerException on unboxing; any non-zero value
                // leaves the list unchanged.
                if (((Integer) out).intValue() == 0) {
                    listView.removeItem(position);
                }

                return Unit.INSTANCE;
            }
        }


    }
}
