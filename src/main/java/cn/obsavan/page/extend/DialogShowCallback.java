/*
 * Shows an EdListView as a popup at the recorded touch point for one list item, then wires the
 * list's adapter so that clicks and check toggles act on that same item. The item, its position,
 * the FvExtend page and the ListView reference are captured at construction and passed unchanged
 * to ExtendItemClickListener2 and ToggleCallback.
 */
package cn.obsavan.page.extend;

import androidx.appcompat.app.AppCompatActivity;

import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.page.ivue.listview.ListView;
import cn.nr19.u.view.list.list_ed.EdListView;
import app.ui.edlist.EdListAdapter;
import functions.ValueCallback2;
import kotlin.Unit;
import app.dialog.PopupManager;
import app.files.CommonUtils;

public final class DialogShowCallback implements ValueCallback2 {
    public final float downX;
    public final float downY;
    public final FvExtend fv;
    public final EdListView listView;
    public final int position;
    public final ListItem item;
    public final ListView listViewRef;

    public DialogShowCallback(float downX, float downY, int position, ListItem listItem, FvExtend fvExtend, ListView listViewRef, EdListView listView) {
        this.listView = listView;
        this.downX = downX;
        this.downY = downY;
        this.item = listItem;
        this.fv = fvExtend;
        this.listViewRef = listViewRef;
        this.position = position;
    }

    @Override
    public final Object invoke(Object obj) {
        // obj must be the hosting activity, and a new PopupManager is created on every invocation.
        AppCompatActivity activity = (AppCompatActivity) obj;
        PopupManager pop = new PopupManager(activity);
        int width = CommonUtils.dpToPx(150);
        EdListView edListView = this.listView;
        float x = this.downX;
        float y = this.downY;
        // The width is a fixed 150 dp converted to pixels, -2 is passed as the height, and the
        // popup is placed at downX, downY.
        pop.showPopup(edListView, width, -2, x, y);
        com.chad.library.adapter.base.BaseQuickAdapter nAdapter = edListView.getNAdapter();
        // Each hook is set only when the list already has an adapter, so with no adapter the popup
        // still shows but nothing is wired to it.
        if (nAdapter != null) {
            nAdapter.setOnItemClickListener(new ExtendItemClickListener2(edListView, pop, x, y, this.item, this.fv, this.listViewRef, this.position));
        }
        EdListAdapter edListAdapter = edListView.getNAdapter();
        if (edListAdapter != null) {
            edListAdapter.checkedCallback = (kotlin.jvm.functions.Function2) new ToggleCallback(edListView, this.item, this.fv, this.listViewRef, this.position);
        }
        return Unit.INSTANCE;
    }
}
