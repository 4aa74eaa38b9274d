/*
 * Opens the node editor for one nav button. A NodeBuilder starts with the c_jian type and empty
 * source and is filled from the node stored in the entry under the escaped key, if there is one.
 * It is then passed to the listener's editNode, with a ListItemAction bound to this button's
 * position, view and entry as the callback.
 */
package cn.obsavan.extend.studio.mk._theme.touchNav;

import android.view.View;

import cn.obsavan.extend.studio.mk._list.LieBiao.ListItemAction;
import cn.nr19.jian.token.ENode;
import cn.nr19.jian.token.EONNode;
import cn.nr19.jian.token.Node;

import editor.NodeBuilder;
import app.renroto.JianEval;

public final class NodeClickHandler implements View.OnClickListener {
    public final EONNode node;
    public final int position;
    public final TouchNavView nav;
    public final View view;

    public NodeClickHandler(int position, View view, TouchNavView nav, EONNode node) {
        this.node = node;
        this.nav = nav;
        this.view = view;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        NodeBuilder nodeBuilder = new NodeBuilder(ENode.c_jian, "");
        EONNode eONNode = this.node;
        Node node = eONNode.get("\u64cd\u4f5c");
        // With no stored node the editor opens with the default type and an empty source.
        if (node != null) {
            nodeBuilder.nodeType = node.nodeType();
            nodeBuilder.source = JianEval.INSTANCE.toStr(node);
        }
        TouchNavView touchNavView = this.nav;
        touchNavView.listener.editNode(nodeBuilder, null, (functions.ValueCallback2) new ListItemAction(this.position, this.view, touchNavView, eONNode));
    }
}
