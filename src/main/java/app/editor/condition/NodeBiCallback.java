/*
 * Adapts a one-argument callback to a two-argument call site. The first argument must be a Node
 * and the second is ignored. caseId decides what is forwarded.
 */
package app.editor.condition;

import cn.nr19.jian.token.Node;
import cn.nr19.jian.token.ParTypeNode;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class NodeBiCallback implements Function2 {
    public final int caseId;
    public final Function1 callback;

    public NodeBiCallback(Function1 callback, int i) {
        this.caseId = i;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i;
        Node node = (Node) obj;
        // Case 0 forwards the node itself. Any other id forwards only a ParTypeNode's name and
        // does nothing for other node kinds.
        switch (this.caseId) {
            case 0: {
                i = JianTagGroup.NO_STATE;
                this.callback.invoke(node);
                break;
            }
            default: {
                if (node instanceof ParTypeNode) {
                    this.callback.invoke(((ParTypeNode) node).getName());
                }
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
