/*
 * Click handler for the two filter buttons of the web debug view's resource list. Both kinds clear
 * the search field and call tintButtons. Then they give the clicked button the select color and
 * refill the list. Kind 0 fills it from the owner's allLabel, and any other kind from its
 * blockedLabel.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

import cn.obsavan.apps.App;
import cn.obsavan.mbrowser.R;
import cn.obsavan.toolutils.listview.ListView;

public class ListFilterClickListener implements View.OnClickListener{
    public final WebDebugView owner;
    public final View root;
    public final ListView list;
    public final int kind;

    public ListFilterClickListener(View root, WebDebugView owner, ListView list,int kind) {
        this.kind = kind;
        this.root = root;
        this.owner = owner;
        this.list = list;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            // The search text is cleared before the list is refilled, so the new list is not shown
            // under the old query.
            case 0: {
                ((TextView) this.root.findViewById(R.id.editRetrieval)).setText("");
                WebDebugView self = this.owner;
                // The select color is set after tintButtons, so that call cannot overwrite it on
                // the clicked button.
                self.tintButtons();
                ((TextView)view).setTextColor(App.Companion.getColor(R.color.select));

                self.fillResList(this.list, self.allLabel);
            }break;
            default:{
                ((TextView) this.root.findViewById(R.id.editRetrieval)).setText("");
                WebDebugView self = this.owner;
                self.tintButtons();
                ((TextView)view).setTextColor(App.Companion.getColor(R.color.select));
                self.fillResList(this.list, self.blockedLabel);
            }break;
        }
    }
}
