/*
 * Click handler for the selection buttons of the web debug view. Kind 0 calls select() on the
 * owner's listener. Any other kind first calls select() if the select button is on, then opens a
 * popup list anchored at the clicked view.
 */
package app.ui2;

import android.view.View;

import app.action3.ActionDispatcher;
import cn.obsavan.toolutils.utils.DialogUtils;

public class SelectClickListener implements View.OnClickListener{
    public final WebDebugView owner;
    public final int kind;

    public SelectClickListener(WebDebugView self, int kind) {
        this.kind = kind;
        this.owner = self;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:{
                this.owner.getNListener().select();
            }break;
            default:{
                final WebDebugView self = this.owner;
                // select() is called only while the button is on, so an off button leaves the
                // selection state alone.
                if (self.getSelectButtonOn()) {
                    self.getNListener().select();
                }

                // The popup lists the owner's element, debug and file labels, and an
                // ActionDispatcher of kind 13 bound to the owner handles them.
                DialogUtils.showListPopupAt(view, new ActionDispatcher(self,13), self.elementLabel, self.debugLabel, self.fileLabel);
            }break;
        }
    }
}
