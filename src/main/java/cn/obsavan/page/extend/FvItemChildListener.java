/*
 * Turns the adapter's click events into calls on the FvExtend page, each with a screen position. A
 * child click on the button view calls onItemLongClick for listSearch. A whole-row click calls
 * onItemClick for searchResultList. In both cases x comes from the list's recorded down position
 * and y from the tapped view's screen position.
 */
package cn.obsavan.page.extend;

import android.view.View;

import cn.obsavan.mbrowser.R;
import cn.obsavan.page.ivue.listview.ListView;
import app.files.CommonUtils;
import app.files.ViewHelper;

public final class FvItemChildListener implements com.chad.library.adapter.base.listener.OnItemChildClickListener, com.chad.library.adapter.base.listener.OnItemClickListener {

    public final FvExtend extend;

    public FvItemChildListener(FvExtend extend) {
        this.extend = extend;
    }

    @Override
    public void onItemChildClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == R.id.button) {
            // Only R.id.button children respond, and for them the keyboard is toggled with true
            // before the long-click handling runs.
            CommonUtils.toggleKeyboard(view.getContext(), view, true);
            FvExtend fvExtend = this.extend;
            float downX = fvExtend.listSearch.getDownX();
            Float screenY = ViewHelper.getScreenY(view);
            fvExtend.onItemLongClick(downX, screenY.floatValue(), fvExtend.listSearch, position);
        }
    }

    @Override
    public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
        FvExtend fvExtend = this.extend;
        ListView listView = fvExtend.searchResultList;
        float downX = listView.getDownX();
        Float screenY = ViewHelper.getScreenY(view);
        float floatValue = screenY.floatValue();
        ListView listView2 = fvExtend.searchResultList;
        fvExtend.onItemClick(downX, floatValue, listView2, position);
    }
}
