/*
 * Click handler for the search input card, with mode choosing the action. Mode 0 opens an add
 * dialog that asks for a title and a variable name. Any other mode opens the card's edit dialog
 * with an empty starting value.
 */
package cn.obsavan.extend.studio.mk._layout.sousuo;

import android.view.View;

import app.browser.MultiAction;
import app.dispatch.ActionCallback;

import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.FiveArgInvoker;
import cn.obsavan.apps.utils.InputDialog;
import cn.obsavan.mbrowser.R;

public final class SearchClickListener implements View.OnClickListener {
    public final int mode;

    public final SearchInputCard owner;

    public SearchClickListener(SearchInputCard owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                App.Companion companion = App.Companion;
                String add = companion.getString2(R.string.添加);
                String title = companion.getString2(R.string.标题);
                String var = companion.getString2(R.string.变量名);
                TitleVarItemAdder callback = new TitleVarItemAdder(owner);
                MultiAction handler = new MultiAction(callback,3);
                FiveArgInvoker fiveArgInvoker = new FiveArgInvoker(handler);
                // The dialog's result goes through FiveArgInvoker to MultiAction (mode 3) and then
                // to TitleVarItemAdder, which holds the card.
                InputDialog d = new InputDialog(add, title,null,1,1,var,null,null,null,null,fiveArgInvoker);
                companion.withActivity(d);
                break;
            default:
                ActionCallback callback2 = new ActionCallback(owner,16);
                // ActionCallback with mode 16 receives the edit result on behalf of the owner.
                owner.openEditDialog("",callback2);
                break;
        }
    }
}
