/*
 * A tap on a home-page item opens a list of four options, labelled from string resources and
 * anchored at the tapped view's screen position. The item, its title, card and icon views and the
 * activity are all forwarded to a ConfirmOrEditAction of type 1. That action goes with the list
 * and coordinates to a ListCardBuilder, which is run through withActivity.
 */
package cn.obsavan.apps.utils;

import app.text.CommonHelpers;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import cn.obsavan.apps.App;
import cn.obsavan.apps.sql.HomeItemSql;
import cn.obsavan.mbrowser.R;

import java.util.ArrayList;

import app.files.ViewHelper;

public final class HomeItemClickListener implements View.OnClickListener {
    public final HomeItemSql item;
    public final TextView titleView;
    public final CardView cardView;
    public final ImageView iconView;
    public final AppCompatActivity activity;

    public HomeItemClickListener(HomeItemSql item, TextView titleView, CardView cardView, ImageView iconView, AppCompatActivity activity) {
        this.item = item;
        this.titleView = titleView;
        this.cardView = cardView;
        this.iconView = iconView;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Screen coordinates, not view-local ones, are read and passed to ListCardBuilder as x and
        // y.
        float x = ViewHelper.getScreenX(view).floatValue();
        float y = ViewHelper.getScreenY(view).floatValue();
        ConfirmOrEditAction action = new ConfirmOrEditAction(item, titleView, cardView, iconView, activity, 1);
        // The array size 4 and the loop bound 4 below must change together if an option is added
        // or removed.
        String[] names = new String[4];
        App.Companion app = App.Companion;
        names[0] = app.getString2(R.string.显示文本);
        names[1] = app.getString2(R.string.背景颜色);
        names[2] = app.getString2(R.string.本地图标);
        names[3] = app.getString2(R.string.网络图标);
        ArrayList list = new ArrayList<>();
        // one entry for each name
        for (int i = 0; i < 4; i++) {
            CommonHelpers.addListItem(names[i], list);
        }
        App.Companion.withActivity(new ListCardBuilder(list, 0, x, y, action));
    }
}
