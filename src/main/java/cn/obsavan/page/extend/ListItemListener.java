/*
 * Handles clicks for a BatchManagerView, chosen by mode, and every mode first leaves search mode.
 * Mode 0 builds a text summary of the selected items and opens a HistoryClearDialog whose buttons
 * are answered by a mode 0 ConfirmCallback holding the same selection. Any other mode does nothing
 * more.
 */
package cn.obsavan.page.extend;

import android.view.View;

import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.HistoryClearDialog;
import cn.obsavan.mbrowser.R;

import java.util.List;

public final class ListItemListener implements View.OnClickListener {
    public final int mode;

    public final BatchManagerView manager;

    public ListItemListener(BatchManagerView batchManagerView, int mode) {
        this.mode = mode;
        this.manager = batchManagerView;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                BatchManagerView batchManager = this.manager;
                batchManager.setSearchMode(false);
                // With nothing selected, only a toast is shown and no dialog opens.
                if (batchManager.getSelSize() == 0) {
                    App.Companion.toastRes(R.string.未选中项目);
                    return;
                }
                final List<ListItem> selList = batchManager.getSelList();
                StringBuilder sb = new StringBuilder();
                // One line per selected item: "[type]name"
                for (ListItem listItem : selList) {
                    sb.append("[");
                    int type = listItem.getT2();
                    // A t2 of 1, 2, 4, 5 or 100 maps to the string resource 工具, 主题, 插件, 搜索引擎 or
                    // 火狐扩展, and any other value maps to 未知. For example, t2 = 5 with name N gives
                    // the line [text of 搜索引擎]N.
                    sb.append(type != 1 ? type != 2 ? type != 4 ? type != 5 ? type != 100 ? App.Companion.getString2(R.string.未知) : App.Companion.getString2(R.string.火狐扩展) : App.Companion.getString2(R.string.搜索引擎) : App.Companion.getString2(R.string.插件) : App.Companion.getString2(R.string.主题) : App.Companion.getString2(R.string.工具));
                    sb.append("]");
                    sb.append(listItem.getName());
                    sb.append("\n");
                }
                App.Companion companion = App.Companion;
                // selList is shared with the callback, so the items listed in the summary are
                // exactly the ones the callback later acts on.
                ConfirmCallback confirmCallback = new ConfirmCallback(selList, 0);
                companion.withActivity(new HistoryClearDialog(companion.getString2(R.string.打包分享), sb.toString(), companion.getString2(R.string.分享), companion.getString2(R.string.取消), "保存到本地", confirmCallback, 0));
                return;
            default:
                this.manager.setSearchMode(false);
                return;
        }
    }
}
