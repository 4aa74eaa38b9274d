/*
 * Handles two clicks on ThemeMenuView, chosen by type. Type 0 opens a popup list of three entries
 * at the clicked view. Any other type deletes the item that was last long-pressed and closes its
 * menu.
 */
package cn.obsavan.extend.studio.mk._theme.menu;

import android.view.View;

import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.ListCardBuilder;
import cn.obsavan.mbrowser.R;

import app.ui.MultiActionLambda;

import app.files.ViewHelper;

import java.util.ArrayList;

import cn.wellalix.widget.listview.ListItem;

public final class MenuClickListener implements View.OnClickListener {
    public final int type;
    public final ThemeMenuView owner;

    public MenuClickListener(ThemeMenuView owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        ThemeMenuView themeMenuView;
        switch (this.type) {
            case 0:
                themeMenuView = this.owner;
                View anchor = view;
                // The popup is placed at the clicked view's coordinates on screen.
                float left = ViewHelper.getScreenX(anchor).floatValue();
                float top = ViewHelper.getScreenY(anchor).floatValue();
                // The chosen entry goes to a MultiActionLambda built with the anchor, the menu
                // view and code 21.
                MultiActionLambda listener = new MultiActionLambda(anchor, themeMenuView, 21);
                String[] strs = new String[]{App.Companion.getString2(R.string.添加), App.Companion.getString2(R.string.清空), App.Companion.getString2(R.string.应用功能)};
                ArrayList items = new ArrayList();
                // fills items with the menu labels
                for (int i = 0; i < 3; i++) {
                    items.add(new ListItem(strs[i]));
                }
                App.Companion.withActivity(new ListCardBuilder(items, 0, left, top, listener));
                break;
            default:
                themeMenuView = this.owner;
                QvListView listView = themeMenuView.getListView();
                int index = themeMenuView.getCurLongItemPosition();
                // A stored position of -1, or one past the end of the list, removes nothing. The
                // position is still reset and the menu still hidden.
                if (index >= 0) {
                    if (index < listView.getNList().size()) {
                        listView.getNList().remove(index);
                        listView.re();
                    }
                }
                // Setting -1 marks that no item is long-pressed any more.
                themeMenuView.setCurLongItemPosition(-1);
                View view2 = themeMenuView.getLongclickMenuView();
                view2.setVisibility(View.GONE);
                break;
        }
    }
}
