/*
 * Builds and shows a popup list of user-agent entries when invoked with an activity. It inflates
 * the list layout and styles the list adapter. It wires item click, long click and the add button
 * to the list view, then fills the list with the given items. Finally it hands the view to a
 * popup, together with a UaDialogBinder holding the list, the view and the result callback. The
 * stored x and y are used only when the popup is anchored.
 */
package cn.obsavan.apps.utils;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.obsavan.apps.App;
import cn.obsavan.apps.AppData;
import cn.obsavan.page.ivue.listview.ListView;

import app.files.CommonUtils;

import functions.ValueCallback2;

import app.ui.TaggedCallbackAdapter;

import java.util.ArrayList;

import kotlin.Unit;

import listview.CheckableItem;

public final class UaListDialog implements ValueCallback2 {
    public final ArrayList items;
    public final float x;
    public final float y;
    public final ValueCallback2 callback;

    public UaListDialog(ArrayList items, float x, float y, ValueCallback2 callback) {
        this.items = items;
        this.x = x;
        this.y = y;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object arg) {
        AppCompatActivity activity = (AppCompatActivity) arg;
        ArrayList list = items;
        // 每行约 55dp 再加 110dp，最高 420dp
        int height = list.size() < 6 ? CommonUtils.dpToPx((list.size() < 3 ? list.size() + 1 : list.size()) * 55 + 110) : CommonUtils.dpToPx(420);
        View view = View.inflate(activity, cn.obsavan.mbrowser.R.layout.widget_dialog_list3, null);
        ListView listView = (ListView) view.findViewById(cn.obsavan.mbrowser.R.id.listView);
        listView.setupGrid(cn.obsavan.mbrowser.R.layout.o_tt, 1, false);
        CheckableItem adapter = listView.getNAdapter();
        // The adapter is fetched again and null-checked before each setting, so every style change
        // is skipped when the list has no adapter.
        if (adapter != null) {
            adapter.showSelectBg = true;
        }
        adapter = listView.getNAdapter();
        if (adapter != null) {
            adapter.selectedColor = App.Companion.getColor(cn.obsavan.mbrowser.R.color.select);
        }
        adapter = listView.getNAdapter();
        if (adapter != null) {
            adapter.textColor = App.Companion.getColor(cn.obsavan.mbrowser.R.color.name);
        }
        adapter = listView.getNAdapter();
        if (adapter != null) {
            adapter.msgColor = App.Companion.getColor(cn.obsavan.mbrowser.R.color.msg);
        }
        ((TextView) view.findViewById(cn.obsavan.mbrowser.R.id.ttName))
                .setText(App.Companion.getString(cn.obsavan.mbrowser.R.string.标识UA));
        com.chad.library.adapter.base.BaseQuickAdapter baseAdapter = listView.getNAdapter();
        if (baseAdapter != null) {
            baseAdapter.setOnItemClickListener(new TaggedCallbackAdapter(listView, 6));
        }
        adapter = listView.getNAdapter();
        if (adapter != null) {
            adapter.longClickListener = new androidx.compose.runtime.snapshots.f(listView, 2);
        }
        // Items are set after the adapter is styled and its listeners attached.
        listView.set(list);
        view.findViewById(cn.obsavan.mbrowser.R.id.btnAdd).setOnClickListener(new ListButtonListener(listView, 1));
        UaDialogBinder binder = new UaDialogBinder(listView, view, callback);
        // When the status bar is shorter than the navigation bar the popup goes through showPopup
        // with the computed height; otherwise it is anchored at the stored x and y.
        if (AppData.statusBarHeight < AppData.navigationBarHeight) {
            Widget.showPopup(view, true, height, binder);
        } else {
            Widget.showAnchoredPopup(view, x, y, 0, height, binder);
        }
        return Unit.INSTANCE;
    }
}
