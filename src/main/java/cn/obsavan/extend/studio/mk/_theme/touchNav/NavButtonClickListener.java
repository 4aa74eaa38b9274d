/*
 * Handles a click on a nav button by asking the view's KrListener to show a path chooser at the
 * clicked view's screen position. The chooser is preloaded with the captured action string and
 * gets a SearchItemActionHandler bound to this button's position, node and captured view as the
 * callback for the choice.
 */
package cn.obsavan.extend.studio.mk._theme.touchNav;

import android.view.View;

import cn.obsavan.extend.studio.mk._layout.sousuo.SearchItemActionHandler;
import cn.obsavan.toolutils.utils.DisplayUtils;
import cn.nr19.jian.token.EONNode;

import app.editor.KrListener;

public final class NavButtonClickListener implements View.OnClickListener {
    public final TouchNavView nav;
    public final String action;
    public final EONNode node;
    public final View view;
    public final int position;

    public NavButtonClickListener(TouchNavView touchNavView, String str, EONNode eONNode, View view, int i) {
        this.nav = touchNavView;
        this.action = str;
        this.node = eONNode;
        this.view = view;
        this.position = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        TouchNavView touchNavView = this.nav;
        KrListener krListener = touchNavView.listener;
        // The clicked view gives the screen coordinates, while the handler receives the view
        // captured at construction.
        view.getClass();
        krListener.showPathChooser(DisplayUtils.getScreenX(view), DisplayUtils.getScreenY(view), this.action, new SearchItemActionHandler(this.position, 1, this.node, this.view, touchNavView), false);
    }
}
