/*
 * Builds a titled list view from a settings list and shows it as an anchored popup sized to the
 * number of rows. Mode 0 shows a single-column checkable list and hands the result to
 * ListDialogCallback with a selection callback. Any other mode shows an editable list backed by a
 * RequestTracker, with its own click and text-change handlers. $target holds the callback or the
 * tracker, so its type must match $mode.
 */
package cn.obsavan.apps.utils;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.obsavan.toolutils.utils.DisplayUtils;
import app.registry.RequestTracker;
import app.ui.TaggedCallbackAdapter;
import app.ui.edlist.EdListAdapter;
import listview.CheckableItem;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.extend.SettingsItemChangeListener;
import cn.obsavan.page.ivue.listview.ListView;
import cn.nr19.u.view.list.list_ed.EdListView;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;

public final class ListDialogShower implements Function1<AppCompatActivity, Unit> {
    public final int $mode;
    public final String $title;
    public final ArrayList $settingsList;
    public final float $width;
    public final float $offsetY;
    public final Object $target;

    public ListDialogShower(String title, ArrayList settingsList, float width, float offsetY, Object target, int mode) {
        this.$mode = mode;
        this.$title = title;
        this.$settingsList = settingsList;
        this.$width = width;
        this.$offsetY = offsetY;
        this.$target = target;
    }

    @Override
    public Unit invoke(AppCompatActivity it) {
        switch (this.$mode) {
            case 0: {
                Function1 onSelect = (Function1) this.$target;
                View dialogView = View.inflate(it, R.layout.widget_dialog_list2, null);
                ListView listView = (ListView) dialogView.findViewById(R.id.listView);
                // One column, so the grid behaves as a plain vertical list.
                listView.setupGrid(R.layout.fv_set_ui_theme_item, 1, false);
                ((TextView) dialogView.findViewById(R.id.ttName)).setText(this.$title);
                // Handlers are attached only when the adapter exists, and before the data is set.
                com.chad.library.adapter.base.BaseQuickAdapter adapter = listView.getNAdapter();
                if (adapter != null) {
                    adapter.setOnItemClickListener(new TaggedCallbackAdapter(listView, 6));
                }
                CheckableItem listAdapter = listView.getNAdapter();
                if (listAdapter != null) {
                    // Check changes on one row go through MultCheckChangeListener, which is given
                    // the whole list view.
                    listAdapter.onCheckedChange = new MultCheckChangeListener(listView);
                }
                ArrayList settingsList = this.$settingsList;
                // The list view takes the caller's list object itself.
                listView.set(settingsList);
                // at least three rows tall
                int height = DisplayUtils.dpToPx((settingsList.size() >= 3 ? settingsList.size() : 3) * 50 + 110);
                // The callback holds the view, the list and the selection callback, so the result
                // can be read from the list when the popup closes.
                ListDialogCallback dialogCallback = new ListDialogCallback(dialogView, listView, onSelect);
                Widget.showAnchoredPopup(dialogView, this.$width, this.$offsetY, 0, height, dialogCallback);
                return Unit.INSTANCE;
            }
            default: {
                RequestTracker requestTracker = (RequestTracker) this.$target;
                View dialogView = View.inflate(it, R.layout.kz_mk_nav_r_layout_item2, null);
                ((TextView) dialogView.findViewById(R.id.ttName)).setText(this.$title);
                EdListView edListView = (EdListView) dialogView.findViewById(R.id.listView);
                com.chad.library.adapter.base.BaseQuickAdapter adapter = edListView.getNAdapter();
                if (adapter != null) {
                    // Item clicks on the editable list are reported to the request tracker.
                    adapter.setOnItemClickListener(new androidx.camera.camera2.adapter.e(edListView, requestTracker, 17));
                }
                EdListAdapter edListAdapter = edListView.getNAdapter();
                if (edListAdapter != null) {
                    // Text edits on a row are passed to SettingsItemChangeListener.
                    edListAdapter.textCallback = (kotlin.jvm.functions.Function2) new SettingsItemChangeListener(edListView, 1);
                }
                ArrayList settingsList = this.$settingsList;
                // Rows are appended to whatever the list view already holds, not replacing it.
                edListView.getList().addAll(settingsList);
                // There is no minimum here: height is rows × 45 + 120 dp, so 4 rows give 300 dp
                // and an empty list gives 120 dp.
                int height = DisplayUtils.dpToPx(settingsList.size() * 45 + 120);
                // The close callback gets the list, the view and the tracker, so edited rows can
                // be reported back.
                androidx.compose.material3.e dialogCallback = new androidx.compose.material3.e(edListView, 14, dialogView, requestTracker);
                Widget.showAnchoredPopup(dialogView, this.$width, this.$offsetY, 0, height, (Function1) dialogCallback);
                return Unit.INSTANCE;
            }
        }
    }
}
