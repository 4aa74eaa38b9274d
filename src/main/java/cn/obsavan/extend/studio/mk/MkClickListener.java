/*
 * One click listener class used for several buttons, with the kind given at construction choosing
 * the action. Kind 0 forwards the clicked view to MKLayoutView.onBookmarkClick. Kind 1 builds a
 * single-entry list card from the clicked view's screen position. Every other kind takes the
 * default branch.
 */
package cn.obsavan.extend.studio.mk;

import android.view.View;

import app.browser.CallbackDispatcher;
import app.files.ViewHelper;

import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.ListCardBuilder;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.extend.ParseLogView;

import java.util.ArrayList;

public final class MkClickListener implements View.OnClickListener {
    public final int kind;

    public MkClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                MKLayoutView.onBookmarkClick(view);
                break;
            case 1:
                // The tapped view's screen coordinates go to ListCardBuilder together with the
                // item list, the value 0 and the dispatcher.
                float x = ViewHelper.getScreenX(view);
                float y = ViewHelper.getScreenY(view);
                CallbackDispatcher dispatcher = new CallbackDispatcher(20);
                String title = App.Companion.getString2(R.string.添加下载任务);
                // The list holds one ListItem, titled with the string resource 添加下载任务.
                ArrayList<ListItem> items = new ArrayList<>();
                items.add(new ListItem(title));
                // The builder is not run here; it is handed to App.Companion.withActivity.
                App.Companion.withActivity(
                        new ListCardBuilder(
                                items,
                                0, x, y, dispatcher
                        )
                );
                break;
            default:
                int value = ParseLogView.DEFAULT_VALUE;
                break;
        }
    }
}
