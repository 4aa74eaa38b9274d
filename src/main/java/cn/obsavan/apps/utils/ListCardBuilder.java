/*
 * Builds and shows a card popup that lists items for an activity. The constructor turns plain
 * strings into ListItem objects. invoke creates a ListView and chooses its row layout. It then
 * installs a listener that reports the clicked position and closes the popup, wraps the list in a
 * rounded MaterialCardView and shows it.
 */
package cn.obsavan.apps.utils;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.PopupManager;
import app.files.CommonUtils;
import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.App;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.ivue.listview.ListView;

import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class ListCardBuilder implements Function1 {
    public final List items;
    public final int type;
    public final float width;
    public final float height;
    public final Function1 callback;

    /**
     * The passed list is changed in place and kept, so the caller's list ends up holding ListItem
     * entries. For example, ["a", item] becomes [ListItem("a"), item]. Because invoke casts the
     * first entry to ListItem, a non-string entry must already be a ListItem.
     */
    public ListCardBuilder(ArrayList arrayList, int i, float f, float f2, Function1 valueCallback) {
        // A String item is an item of that name.
        for (int k = 0; k < arrayList.size(); k++) {
            if (arrayList.get(k) instanceof String) {
                arrayList.set(k, new ListItem((String) arrayList.get(k)));
            }
        }
        this.items = arrayList;
        this.type = i;
        this.width = f;
        this.height = f2;
        this.callback = valueCallback;
    }

    @Override
    public final Object invoke(Object obj) {
        AppCompatActivity activity = (AppCompatActivity) obj;
        PopupManager popupManager = new PopupManager(activity);
        ListView listView = new ListView(activity, null);
        listView.setBackgroundColor(App.Companion.getColor(R.color.back));
        // An empty list uses item_name_center and type 1 uses o_t. Otherwise only the first item's
        // name, with null treated as "", is tested against ">" through startsWith to choose the layout.
        if (!this.items.isEmpty()) {
            // With type 2 and a first item named ">more", the o_t layout is used. A first item
            // named "more", or with a null name, gets item_name_center.
            if (this.type != 1) {
                String name;
                name = ((ListItem) this.items.get(0)).getName();
                if (name == null) {
                    name = "";
                }
                if (!StringsKt.startsWith(name, ">", false)) {
                    listView.setupGrid(R.layout.item_name_center, 1, false);
                } else {
                    listView.setupGrid(R.layout.o_t, 1, false);
                }
            } else {
                listView.setupGrid(R.layout.o_t, 1, false);
            }
        } else {
            listView.setupGrid(R.layout.item_name_center, 1, false);
        }
        // set receives the same list object that the constructor normalized.
        listView.set(this.items);
        com.chad.library.adapter.base.BaseQuickAdapter nAdapter = listView.getNAdapter();
        // If the ListView has no adapter after set, no click listener is installed.
        if (nAdapter != null) {
            nAdapter.setOnItemClickListener(new ItemChildClickListener(this.callback, popupManager, 0));
        }
        MaterialCardView materialCardView = new MaterialCardView(activity);
        materialCardView.setRadius(15.0f);
        materialCardView.addView(listView);
        // The card is shown with 120 dp converted to pixels and -2, followed by the stored width
        // and height floats.
        popupManager.showPopup(materialCardView, CommonUtils.dpToPx(120), -2, this.width, this.height);
        return Unit.INSTANCE;
    }
}
