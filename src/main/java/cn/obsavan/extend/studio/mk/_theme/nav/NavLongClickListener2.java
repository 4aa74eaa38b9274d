package cn.obsavan.extend.studio.mk._theme.nav;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.extend.studio.mk._theme.touchNav.TouchNavView;

import app.dispatch.DispatchFunction;

import java.util.List;

/**
 * Type 0 has no body of its own (see below), so all
 * types show a move up and move down menu for a TouchNavView item, with data as its list.
 */
public final class NavLongClickListener2 implements View.OnLongClickListener {
    public final int type;
    public final FrameLayout layout;
    public final Object data;

    public NavLongClickListener2(FrameLayout frameLayout, Object obj, int i) {
        this.type = i;
        this.layout = frameLayout;
        this.data = obj;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (type) {
            case 0:
                // kind 0: nothing constructs it; QvNav.onBtnLongClick isn't in the tree
            default:
                TouchNavView touchNavView = (TouchNavView) layout;
                List span = (List) data;
                // stops at the first of the views v1..v5 found in the item
                for (int i2 = 1; i2 < 6; i2++) {
                    Context context = touchNavView.getContext();
                    if (view.findViewById(context.getResources().getIdentifier("v" + i2, "id", context.getPackageName())) != null) {
                        break;
                    }
                }
                DialogUtils2.showAnchoredMenu(view, new DispatchFunction(view, 10, touchNavView, span), "上移", "下移");
                // Returning true consumes the long press, so no click follows it.
                return true;
        }
    }
}
