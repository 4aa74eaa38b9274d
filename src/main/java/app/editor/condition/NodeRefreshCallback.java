/*
 * Binds a JianNodeDataView to a one-argument callback whose other case reacts to a View. caseId 0
 * loads the received Node into the view, and any other id toggles the view open or closed.
 */
package app.editor.condition;

import android.view.View;

import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JianNodeDataView;
import cn.nr19.jian.token.Node;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class NodeRefreshCallback implements Function1 {
    public final int caseId;
    public final JianNodeDataView dataView;

    public NodeRefreshCallback(JianNodeDataView jianNodeDataView, int i) {
        this.caseId = i;
        this.dataView = jianNodeDataView;
    }

    @Override
    public final Object invoke(Object obj) {
        int i;
        switch (this.caseId) {
            case 0: {
                JianNodeDataView jianNodeDataView = this.dataView;
                // The argument must be a Node, otherwise the cast throws and loadData is not
                // reached.
                Node node = (Node) obj;
                i = JianNodeDataView.DEFAULT_INDEX;
                jianNodeDataView.loadData(node);
                break;
            }
            default: {
                JianNodeDataView jianNodeDataView = this.dataView;
                // The View is only cast, never used, so a click from any view toggles the same
                // data view. A non-View argument throws before toggleOpen.
                View view = (View) obj;
                i = JianNodeDataView.DEFAULT_INDEX;
                jianNodeDataView.toggleOpen();
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
