/*
 * Shows a list of DataItem entries inside a rounded MaterialCardView popup when invoked with an
 * Activity. The row layout is chosen from the first item. The list's adapter gets a click listener
 * that forwards the selection to onSelect through the PopupManager. The card is then shown with a
 * fixed width of 120 dp and the stored width and height values.
 */
package cn.obsavan.toolutils.utils;

import android.app.Activity;

import app.dialog.PopupManager;

import app.list.DataItem;

import cn.obsavan.apps.utils.ItemChildClickListener;

import cn.obsavan.mbrowser.R;

import cn.obsavan.toolutils.listview.ListView;

import com.google.android.material.card.MaterialCardView;

import functions.ValueCallback2;

import java.util.ArrayList;

public final class ListCardBuilder implements ValueCallback2 {
    public final ArrayList items;
    public final float width;
    public final float height;
    public final ValueCallback2 onSelect;

    public ListCardBuilder(ArrayList items, float width, float height, ValueCallback2 onSelect) {
        this.items = items;
        this.width = width;
        this.height = height;
        this.onSelect = onSelect;
    }

    @Override
    public final Object invoke(Object activityObj) {
        Activity activity = (Activity) activityObj;
        activity.getClass();
        final PopupManager popup = new PopupManager(activity);
        final ListView view = new ListView(activity, null);
        view.setBackgroundColor(com.blankj.utilcode.util.ColorUtils.getColor(R.color.back));
        ArrayList items = this.items;
        // 首项名称以 ">" 开头时使用 o_t 布局
        if (!items.isEmpty()) {
            String name = ((DataItem) items.get(0)).getString("name");
            // A null name counts as an empty string, so it never selects the o_t layout. For
            // example, a first name ">Back" selects o_t, and "Back" selects item_name_center.
            if (kotlin.text.StringsKt.startsWith(name == null ? "" : name, ">", false)) {
                view.bindList(R.layout.o_t, 1, false);
            } else {
                view.bindList(R.layout.item_name_center, 1, false);
            }
        } else {
            // An empty list skips the first-item check and uses the centered-name layout.
            view.bindList(R.layout.item_name_center, 1, false);
        }

        view.set(items);
        com.chad.library.adapter.base.BaseQuickAdapter adapter = view.getNAdapter();
        // 设置条目回调
        if (adapter != null) {
            // When getNAdapter returns null, no click listener is attached, so selecting an item
            // has no effect.
            adapter.setOnItemClickListener(new ItemChildClickListener(onSelect, popup, 1));
        }

        // 创建卡片
        MaterialCardView card = new MaterialCardView(activity);
        card.setRadius(15.0F);
        card.addView(view);

        // The popup owns the card, and the card owns the list, so the click listener reaches
        // onSelect through this same popup instance.
        popup.showPopup(card, DisplayUtils.dpToPx(120), -2, width, height);
        return kotlin.Unit.INSTANCE;
    }

}
