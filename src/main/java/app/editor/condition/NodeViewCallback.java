/*
 * Routes one argument to a JianNodeDataView in one of three ways chosen by caseId. 0 toggles it
 * open or closed, 1 loads a Node into it, and any other id opens its data dialog anchored at the
 * received View.
 */
package app.editor.condition;

import android.view.View;

import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JianNodeDataView;
import cn.nr19.jian.token.Node;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class NodeViewCallback implements Function1 {
    public final int caseId;
    public final JianNodeDataView dataView;

    public NodeViewCallback(JianNodeDataView jianNodeDataView, int i) {
        this.caseId = i;
        this.dataView = jianNodeDataView;
    }

    @Override
    public final Object invoke(Object obj) {
        int i;
        switch (this.caseId) {
            case 0: {
                JianNodeDataView jianNodeDataView = this.dataView;
                View view = (View) obj;
                i = JianNodeDataView.DEFAULT_INDEX;
                jianNodeDataView.toggleOpen();
                break;
            }
            case 1: {
                JianNodeDataView jianNodeDataView = this.dataView;
                Node node = (Node) obj;
                i = JianNodeDataView.DEFAULT_INDEX;
                // ValueCallback2 passes an instance with caseId 1 as the last argument of
                // showDataDialogAt. Whatever Node that instance is later invoked with is loaded
                // into this same data view.
                jianNodeDataView.loadData(node);
                break;
            }
            default: {
                JianNodeDataView jianNodeDataView2 = this.dataView;
                View view = (View) obj;
                i = JianNodeDataView.DEFAULT_INDEX;
                // Unlike the case-1 path, this call passes the node from getNodeOrDefault() and
                // null in place of a callback. So nothing is routed back through this class
                // afterwards.
                jianNodeDataView2.showDataDialogAt(view, jianNodeDataView2.getNodeOrDefault(), 0, null);
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
