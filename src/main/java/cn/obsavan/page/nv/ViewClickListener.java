package cn.obsavan.page.nv;

import android.view.View;
import android.widget.TextView;

import app.ui2.WebDebugView;
import cn.obsavan.apps.App;
import cn.obsavan.mbrowser.R;
import cn.obsavan.toolutils.listview.ListView;

/**
 * Filter button of the web debug view's resource tab (app.action3.ActionDispatcher): kind 3 is the
 * "other" button. The search box is cleared and the list refilled with the other resources.
 */
public final class ViewClickListener implements View.OnClickListener {
    public final View root;
    public final WebDebugView owner;
    public final ListView list;
    public final int kind;

    public ViewClickListener(View root, WebDebugView owner, ListView list, int kind) {
        this.root = root;
        this.owner = owner;
        this.list = list;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // The clicked view must be a TextView. All buttons are re-tinted before it is marked.
        ((TextView) this.root.findViewById(R.id.editRetrieval)).setText("");
        this.owner.tintButtons();
        ((TextView) view).setTextColor(App.Companion.getColor(R.color.select));
        this.owner.fillResList(this.list, this.owner.getOtherLabel());
    }
}
