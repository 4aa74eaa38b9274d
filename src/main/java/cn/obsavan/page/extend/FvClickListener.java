/*
 * Click handler whose action depends on mode. Mode 0 shows a confirmation dialog with the
 * localized backup and restore prompt and hands ActionDispatcher 5 to it as the action. Mode 1
 * opens a two-entry card menu at the clicked view's screen position, with choices handled by
 * CallbackAdapter 2. Mode 2 and any other mode do nothing visible.
 */
package cn.obsavan.page.extend;

import android.view.View;

import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.ConfirmOrEditAction;
import cn.obsavan.apps.utils.ListCardBuilder;
import cn.obsavan.extend.jian.ActionDispatcher;
import cn.obsavan.gecko.CallbackAdapter;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.mso.MsoPage;
import app.files.ViewHelper;
import app.ui.widget.LeiNodeView;

import java.util.ArrayList;
import cn.wellalix.widget.listview.ListItem;

public final class FvClickListener implements View.OnClickListener {
    public final int mode;

    public FvClickListener(int mode) {
        this.mode = mode;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                App.Companion companion = App.Companion;
                String message = companion.getString2(R.string.备份恢复提示);
                ActionDispatcher dispatcher = new ActionDispatcher(5);
                String okText = companion.getString2(R.string.确定);
                String cancelText = companion.getString2(R.string.取消);
                companion.withActivity(new ConfirmOrEditAction(null, message, okText, cancelText, dispatcher, 0));
                return;
            case 1:
                // Screen coordinates are used because the card is placed relative to the whole
                // screen, not to the clicked view's parent.
                final float x = ViewHelper.getScreenX(view).floatValue();
                final float y = ViewHelper.getScreenY(view).floatValue();
                CallbackAdapter callbackAdapter = new CallbackAdapter(2);
                String[] strArr = {"订阅源数据规则", "检测更新源规则"};
                ArrayList items = new ArrayList<>();
                // The bound 2 matches the two entries in strArr; adding an entry means raising it.
                for (int i = 0; i < 2; i++) {
                    items.add(new ListItem(strArr[i]));
                }
                App.Companion.withActivity(new ListCardBuilder(items, 0, x, y, callbackAdapter));
                return;
            case 2:
                // kind 2: nothing constructs it; MsoPage.onSetupClick isn't in the tree
                return;
            default:
                int defaultType = LeiNodeView.DEFAULT_TYPE;
                return;
        }
    }
}
