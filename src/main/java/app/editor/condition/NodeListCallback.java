/*
 * Binds a JianNodeDataView to a one-argument callback whose caseId picks the reaction. Case 0
 * loads the received Node into the view, and any other id asks the view to update.
 */
package app.editor.condition;

import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JianNodeDataView;
import cn.nr19.jian.token.Node;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class NodeListCallback implements Function1 {
    public final int caseId;
    public final JianNodeDataView dataView;

    public NodeListCallback(JianNodeDataView jianNodeDataView, int i) {
        this.caseId = i;
        this.dataView = jianNodeDataView;
    }

    @Override
    public final Object invoke(Object obj) {
        int i;
        switch (this.caseId) {
            case 0: {
                JianNodeDataView jianNodeDataView = this.dataView;
                // A non-Node argument throws ClassCastException here, before loadData runs.
                Node node = (Node) obj;
                i = JianNodeDataView.DEFAULT_INDEX;
                jianNodeDataView.loadData(node);
                break;
            }
            default: {
                JianNodeDataView jianNodeDataView = this.dataView;
                // The argument must be a List for this cast to pass, but its elements are never
                // read. Only requestUpdate follows, so any list, even an empty one, triggers the
                // same update.
                List list = (List) obj;
                i = JianTagGroup.NO_STATE;
                jianNodeDataView.requestUpdate();
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
