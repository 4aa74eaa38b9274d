package app.editor.condition;

import android.view.View;

import cn.obsavan.extend.studio.coder.editor.jianr.view.tag.JianNodeDataView;
import cn.nr19.jian.token.Node;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * caseId 0 forwards a tag click. 1 replaces the node through updateNode. Any other id opens the
 * menu for the current node.
 */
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
                i = JianNodeDataView.initialIndex;
                jianNodeDataView.onTagClick();
                break;
            }
            case 1: {
                JianNodeDataView jianNodeDataView = this.dataView;
                Node node = (Node) obj;
                i = JianNodeDataView.initialIndex;
                jianNodeDataView.updateNode(node);
                break;
            }
            default: {
                JianNodeDataView jianNodeDataView2 = this.dataView;
                View view = (View) obj;
                i = JianNodeDataView.initialIndex;
                // No result callback is passed here, unlike ValueCallback2 case 1, so a choice
                // made in this menu is not routed to updateNode by this call.
                jianNodeDataView2.showNodeMenu(view, jianNodeDataView2.currentNode(), 0, null);
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
