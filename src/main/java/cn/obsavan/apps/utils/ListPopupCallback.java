/*
 * Builds and shows a titled grid popup of items for the given activity. It works out the column
 * count and frame size from the stored dimensions and the bar heights, then fills a ListView grid.
 * Item clicks go to onItemSelected through the popup manager, and the back button is wired to the
 * same manager.
 */
package cn.obsavan.apps.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.obsavan.apps.AppData;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.ivue.listview.ListView;
import app.dialog.PopupManager;
import app.files.CommonUtils;
import app.ui.ClickDispatcher;
import app.ui.ListClickHandler;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;

/**
 * 列表弹窗回调
 */
public final class ListPopupCallback implements Function1 {

    public final String title;
    public final float padding;
    public final int maxHeight;
    public final int maxColumns;
    public final int minColumns;
    public final int itemWidth;
    public final int spacing;
    public final float margin;
    public final Function1 onItemSelected;
    public final ArrayList items;

    /**
     * In the argument order, items sits between minColumns and itemWidth, unlike the field order.
     */
    public ListPopupCallback(String title, float padding,
            int maxHeight, int maxColumns, int minColumns,
            ArrayList items, int itemWidth, int spacing,
            float margin, Function1 onItemSelected) {
        this.title = title;
        this.padding = padding;
        this.maxHeight = maxHeight;
        this.maxColumns = maxColumns;
        this.minColumns = minColumns;
        this.items = items;
        this.itemWidth = itemWidth;
        this.spacing = spacing;
        this.margin = margin;
        this.onItemSelected = onItemSelected;
    }

    @Override
    public Object invoke(Object p1) {
        AppCompatActivity activity = (AppCompatActivity) p1;
        View view = View.inflate(activity, R.layout.widget_dia_mini_null_title, null);
        ((TextView) view.findViewById(R.id.ttName)).setText(title);
        ViewGroup frameView = view.findViewById(R.id.frameView);
        int i = 0;
        // f is the status bar height minus padding minus 30dp, and dividing by maxHeight gives a
        // column count. For example, f = 220 with maxHeight 50 gives 4 after truncation.
        float f = AppData.statusBarHeight - padding - CommonUtils.dpToPx(30);
        int iPadding = (int) (f / maxHeight);
        // maxColumns is the lower bound, minColumns the upper bound
        if (iPadding < maxColumns) {
            iPadding = maxColumns;
        } else if (iPadding > minColumns) {
            iPadding = minColumns;
        }
        // The frame width is columns times maxHeight, so 4 columns with maxHeight 50 make the
        // frame 200 wide.
        int i4 = maxHeight * iPadding;
        ArrayList list = items;
        // The height is overridden only when there are more items than columns plus three;
        // otherwise i stays 0 and the layout keeps its own height.
        if (list.size() > iPadding + 3) {
            // i5 adds three rows of maxHeight to the width, for example 150 + 200 = 350. If that
            // is above navigationBarHeight, the height becomes itemWidth minus 50dp. If it is
            // below twice itemWidth, it becomes -1, which is MATCH_PARENT. Otherwise it stays 350.
            int i5 = (maxHeight * 3) + i4;
            int i6 = AppData.navigationBarHeight;
            if (i5 > i6) {
                i = itemWidth - CommonUtils.dpToPx(50);
            } else if (i5 < itemWidth * 2) {
                i = -1;
            } else {
                i = i5;
            }
        }
        ListView listView = new ListView(activity, null);
        listView.setupGrid(spacing, iPadding, false);
        listView.set(list);
        frameView.getLayoutParams().width = i4;
        if (i != 0) {
            frameView.getLayoutParams().height = i;
        }
        frameView.addView(listView);
        PopupManager popupManager = new PopupManager(activity);
        // -2 is WRAP_CONTENT for both popup dimensions; padding and margin are passed on to
        // showPopup unchanged.
        popupManager.showPopup(view, -2, -2, padding, margin);
        com.chad.library.adapter.base.BaseQuickAdapter nAdapter = listView.getNAdapter();
        // The adapter can be null, and then item clicks are left unwired.
        if (nAdapter != null) {
            nAdapter.setOnItemClickListener(new ListClickHandler(onItemSelected, popupManager, 2));
        }
        view.findViewById(R.id.btnBack).setOnClickListener(new ClickDispatcher(popupManager, 2));
        return kotlin.Unit.INSTANCE;
    }

}
