/*
 * Shows a popup for switching a page between its desktop and mobile site. invoke inflates
 * widget_setpcmode, shows the url and fills a one-column list with three choices whose text
 * follows pcMode. It then hands the view to Widget for display, together with a callback built
 * from the list, pcMode, change, title and url.
 */
package cn.obsavan.apps.utils;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.AppData;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.ivue.listview.ListView;
import functions.ValueCallback2;
import kotlin.Unit;
import app.text.ErrorLogger;
import app.ui.MultiActionLambda;

public final class MobileSiteRedirect implements ValueCallback2 {
    public final boolean pcMode;
    public final String url;
    public final MultiActionLambda change;
    public final String title;

    public MobileSiteRedirect(boolean pcMode, String url, MultiActionLambda change, String title) {
        this.pcMode = pcMode;
        this.url = url;
        this.change = change;
        this.title = title;
    }

    @Override
    public final Object invoke(Object o) {
        AppCompatActivity activity = (AppCompatActivity) o;
        View dialog = View.inflate(activity, R.layout.widget_setpcmode, null);
        dialog.findViewById(R.id.ttMsg);
        TextView urlView = (TextView) dialog.findViewById(R.id.ttUrl);
        ListView listView = (ListView) dialog.findViewById(R.id.listView);
        // 掩码 6：后两个参数取默认值
        listView.setupGrid(R.layout.o_t, 1, false);
        boolean r = pcMode;
        // With pcMode true the first two entries read 请求电脑版网站 and 去除m.访问电脑版; with false they read
        // 请求移动版网站 and 添加'm.'访问移动版. The third is always 网页设置.
        listView.addItem(new ListItem(ErrorLogger.concat("请求", r ? "电脑版" : "移动版", "网站")));
        listView.addItem(new ListItem(r ? "去除m.访问电脑版" : "添加'm.'访问移动版"));
        listView.addItem(new ListItem("网页设置"));
        urlView.setText((CharSequence) url);
        androidx.compose.foundation.text.input.internal.selection.e callback =
                new androidx.compose.foundation.text.input.internal.selection.e(listView, pcMode, change, title, url);
        // The plain popup is used when the status bar is shorter than the navigation bar;
        // otherwise the anchored popup is used at offset 0, 0.
        if (AppData.statusBarHeight < AppData.navigationBarHeight) {
            Widget.showPopup(dialog, true, 0, callback);
        } else {
            Widget.showAnchoredPopup(dialog, 0.0F, 0.0F, 0, 0, callback);
        }

        return Unit.INSTANCE;
    }
}
