/*
 * Handles long presses on two lists of an FvExtend view, chosen by kind. Kind 0 serves the search
 * list: it calls toggleKeyboard, then passes the list's touch x and the item's screen y to
 * FvExtend.onItemLongClick, and returns false. Other kinds serve the category list: they open a
 * three-entry menu at the touch point whose action is an ExtendBatchAction built for the pressed
 * group, and return true.
 */
package cn.obsavan.page.extend;

import android.view.View;

import app.files.CommonUtils;
import app.files.ViewHelper;
import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.ListCardBuilder;
import cn.obsavan.mbrowser.R;

import java.util.ArrayList;
import cn.wellalix.widget.listview.ListItem;

public final class ExtendLongClickListener implements com.chad.library.adapter.base.listener.OnItemLongClickListener {
    public final int kind;
    public final FvExtend extend;
    public ExtendLongClickListener(FvExtend extend, int kind) {
        this.kind = kind;
        this.extend = extend;
    }
    @Override
    public final boolean onItemLongClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int pos) {
        switch (this.kind) {
            case 0: {
                CommonUtils.toggleKeyboard(view.getContext(), view, true);
                FvExtend extend = this.extend;
                extend.onItemLongClick(extend.listSearch.getDownX(), ViewHelper.getScreenY(view).floatValue(), extend.listSearch, pos);
                return false;
            }
            default: {
                FvExtend extend = this.extend;
                // The category list's element at pos must be an ExtendGroup; any other element
                // makes the cast fail.
                Object item = extend.categoryView.getList().get(pos);
                item.getClass();
                ExtendGroup group = (ExtendGroup) item;
                float dx = extend.categoryView.getDownX();
                float dy = ViewHelper.getScreenY(view).floatValue();
                ExtendBatchAction action = new ExtendBatchAction(group, extend, view);
                String[] items = new String[3];
                App.Companion app = App.Companion;
                items[0] = app.getString2(R.string.创建);
                items[1] = app.getString2(R.string.分组管理);
                items[2] = app.getString2(R.string.批量操作);
                ArrayList list = new ArrayList<>();

                // The menu entries are create, group management and batch operations, in that
                // order.
                for (int i = 0; i < 3; i++) { list.add(new ListItem(items[i])); }

                App.Companion.withActivity(new ListCardBuilder(list, 0, dx, dy, action));
                return true;
            }
        }
    }
}
