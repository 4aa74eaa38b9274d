/*
 * Acts on a NavView item at a fixed position, in one of two roles set by the constructor's
 * argument order. (position, view) handles the choice made in the long-press menu. (view,
 * position) handles the answer to the delete confirmation. Moves and deletes change the vsFrame
 * child and the items entry at the same index, then renumber the tags, so views, configs and tags
 * stay aligned.
 */
package cn.obsavan.extend.studio.mk._theme.nav;

import android.view.View;
import android.view.ViewGroup;

import cn.obsavan.toolutils.utils.DialogUtils;
import cn.nr19.jian.object.EON;

import java.util.ArrayList;


import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class NavItemAction implements functions.ValueCallback2 {
    public final int type;
    public final int position;
    public final NavView view;

    /**
     * Type 1 takes the index of the menu choice: 0 moves up, 1 moves down, 2 deletes.
     */
    public NavItemAction(int position, NavView view) {
        this.type = 1;
        this.position = position;
        this.view = view;
    }

    public NavItemAction(NavView view, int position) {
        this.type = 0;
        this.view = view;
        this.position = position;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.type) {
            case 0:
                // answer of the delete confirmation; 0 confirms
                int answer = ((Integer) obj).intValue();
                if (answer == 0) {
                    NavView navView = view;
                    navView.getItemdata().remove(position);
                    navView.getVsFrame().removeViewAt(position);
                    navView.refreshTags();
                }
                return Unit.INSTANCE;
            default:
                ViewGroup vf = view.getVsFrame();
                ArrayList<EON> items = view.getItemdata();
                int choice = ((Integer) obj).intValue();
                switch (choice) {
                    case 0:
                        // Moving up from 2 puts the card and its EON at index 1 and moves the old
                        // index-1 entry to 2. Index 0 has no room to move up, so it is left as it
                        // is.
                        if (position > 0) {
                            View card = vf.getChildAt(position);
                            vf.removeViewAt(position);
                            vf.addView(card, position - 1);
                            view.refreshTags();
                            EON item = items.get(position);
                            items.remove(position);
                            items.add(position - 1, item);
                        }
                        break;
                    case 1:
                        // The last index cannot move down. The bound is taken from items, which
                        // addButton and addSearchBox grow in step with vsFrame.
                        if (position < items.size() - 1) {
                            View card2 = vf.getChildAt(position);
                            vf.removeViewAt(position);
                            vf.addView(card2, position + 1);
                            view.refreshTags();
                            EON item2 = items.get(position);
                            items.remove(position);
                            items.add(position + 1, item2);
                        }
                        break;
                    case 2:
                        // Deleting waits for the confirmation. The nested type-0 action removes
                        // the entry only when the answer is 0.
                        DialogUtils.showConfirm("删除确认", new NavItemAction(view, position));
                        break;
                }
                return Unit.INSTANCE;
        }
    }
}
