/*
 * Builds the ad-filter settings panel inside a header dialog as an editable list whose first three
 * rows are fixed: two toggles seeded from AppSettings and a type-8 row, followed by one row per
 * filter rule. The constructor wires the list's item-click and checked callbacks and the header
 * button, then schedules FvAdListProvider in mode 1 on the normal thread. Later refreshes go
 * through refreshList, which trims the list back to the fixed rows and schedules FvAdListProvider
 * in mode 0 on the list thread. createEdItem builds the type-10 rows used for individual rules.
 */
package cn.obsavan.page.extend;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import app.ui.edlist.EdListAdapter;
import app.settings.AppSettings;
import app.ui.DispatchListener;

import cn.obsavan.apps.App;
import cn.obsavan.mbrowser.R;
import cn.nr19.u.view.list.list_ed.EdListItem;
import cn.nr19.u.view.list.list_ed.EdListView;

import org.jetbrains.annotations.NotNull;

public final class AdFilterView extends HeadDialogView {
    @NotNull
    public final EdListView listView;

    static {
        int defaultFlag = EdListView.DEFAULT_FLAG;
    }

    public AdFilterView(Context context) {
        super(context, null);
        context.getClass();
        this.listView = new EdListView(context);
        com.chad.library.adapter.base.BaseQuickAdapter adapter = this.listView.getNAdapter();
        if (adapter != null) {
            adapter.setOnItemClickListener(new DispatchListener(this, 13));
        }
        EdListAdapter nAdapter = this.listView.getNAdapter();
        if (nAdapter != null) {
            nAdapter.checkedCallback = new androidx.compose.runtime.snapshots.f(this, 10);
        }
        App.Companion companion = App.Companion;
        setName(companion.getString2(R.string.广告过滤));
        setView(this.listView);
        showBtnFrame();
        View btn1 = getBtn1();
        btn1.getClass();
        ImageView imageView = (ImageView) btn1;
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.mipmap.more2);
        imageView.setOnClickListener(new ExtendClickListener(this, 3));
        // Order matters here: refreshList keeps indexes 0 to 2, so these three rows must stay the
        // first ones added, and any new fixed row would raise that count.
        this.listView.add(new EdListItem(companion.getString2(R.string.启用广告过滤), AppSettings.getAdBlockEnabled()));
        this.listView.add(new EdListItem(companion.getString2(R.string.过滤提示), AppSettings.lanJieTipsEnabled));
        this.listView.add(new EdListItem(8, companion.getString2(R.string.过滤规则)));
        companion.runOnNormalThread(new FvAdListProvider(this, 1));
    }

    @NotNull
    public static EdListItem createEdItem(long id, @NotNull String str, @NotNull String str2, boolean enabled) {
        str.getClass();
        EdListItem edListItem = new EdListItem();
        edListItem.setType(10);
        edListItem.setSign(String.valueOf(id));
        edListItem.setName(str);
        edListItem.setValue(str2);
        // disabled rules are shown struck through
        if (!enabled) {
            // For a disabled rule named "abc" the row's name becomes "<del>abc</del>", and the
            // value is wrapped the same way.
            edListItem.setName("<del>" + edListItem.getName() + "</del>");
            edListItem.setValue("<del>" + edListItem.getValue() + "</del>");
        }
        return edListItem;
    }

    @Override
    public void reload() {
        refreshList();
    }

    @NotNull
    public final EdListView getListView() {
        return this.listView;
    }

    public final void refreshList() {
        // keep the three fixed rows at the top
        while (this.listView.getList().size() > 3) {
            // Each removal at index 3 shifts the later rows down, so a list of 7 rows takes four
            // removals to reach 3, and a list of 3 or fewer is left as is.
            this.listView.removeAt(3);
        }
        // Refilling the rule rows is handed to FvAdListProvider in mode 0 on the list thread,
        // unlike the constructor's mode 1 on the normal thread.
        App.Companion.runOnListThread(new FvAdListProvider(this, 0));
    }
}
