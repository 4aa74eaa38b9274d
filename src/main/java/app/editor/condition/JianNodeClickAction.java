/*
 * Turns a click on a view into an action on one node, chosen by mode. Mode 0 opens the
 * JianNodeDataView's data dialog at the clicked view. Mode 1 wraps the node as the left side of a
 * new FuzhiNode and loads that into the view. Any other mode passes the node and view to
 * App.Companion.withActivity. Every path returns Unit.
 */
package app.editor.condition;

import android.view.View;

import cn.obsavan.apps.App;
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JianNodeDataView;
import cn.nr19.jian.token.FuzhiNode;
import cn.nr19.jian.token.Node;
import functions.ValueCallback2;
import kotlin.Unit;

public final class JianNodeClickAction implements ValueCallback2 {
    public final int mode;
    public final Node node;
    public final JianNodeDataView view;

    /**
     * This constructor always gives mode 0, while the three-argument constructor below takes the
     * mode as given.
     */
    public JianNodeClickAction(JianNodeDataView jianNodeDataView, Node node) {
        this.mode = 0;
        this.view = jianNodeDataView;
        this.node = node;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = mode;
        JianNodeDataView jianNodeDataView = view;
        Node node = this.node;
        View it = (View) obj;
        switch (i) {
            case 0:
                jianNodeDataView.showDataDialogAt(it, node, 0, new NodeRefreshCallback(jianNodeDataView, 0));
                return Unit.INSTANCE;
            case 1:
                FuzhiNode fuzhiNode = new FuzhiNode();
                fuzhiNode.setLeft(node);
                jianNodeDataView.loadData(fuzhiNode);
                return Unit.INSTANCE;
            default:
                App.Companion.withActivity(new androidx.camera.camera2.adapter.d(node, jianNodeDataView, 25));
                return Unit.INSTANCE;
        }
    }

    public JianNodeClickAction(Node node, JianNodeDataView jianNodeDataView, int i) {
        this.mode = i;
        this.node = node;
        this.view = jianNodeDataView;
    }
}
