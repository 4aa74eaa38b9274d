/*
 * Two modes of one callback chain together to edit a NodeSwipeView's node as text. In mode 0 it
 * gets a tapped tool index and, for index 0, sends the node's source text to JianContext.sendNode
 * with a new mode-1 action as the callback. In mode 1 it gets a source string and parses it with
 * Parser2. It then rebinds the view to the first parsed node, forwards the node list to the
 * callback, or does both.
 */
package app.editor.condition;

import jian.JianContext;
import app.jian.parse.Parser2;
import cn.obsavan.toolutils.utils.DialogUtils;
import cn.nr19.jian.token.J2Node;
import cn.nr19.jian.token.LeiNode;
import cn.nr19.jian.token.Node;
import functions.ValueCallback2;
import kotlin.Unit;
import kotlin.text.StringsKt;

// Mode 0 handles clicks on the right-hand tool items, mode 1 parses code typed in by hand.
public final class NodeParseAction implements ValueCallback2 {
    public final int mode;
    public final ValueCallback2 callback;
    public final NodeSwipeView view;
    public final JianContext handler;
    public final LeiNode leiNode;

    /**
     * Mode 1 instance, built by the mode-0 branch and passed to sendNode with the same view,
     * context, class node and callback.
     */
    public NodeParseAction(ValueCallback2 valueCallback2, NodeSwipeView nodeSwipeView, JianContext jianContext, LeiNode leiNode) {
        this.mode = 1;
        this.callback = valueCallback2;
        this.view = nodeSwipeView;
        this.handler = jianContext;
        this.leiNode = leiNode;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                int it = (Integer) obj;
                NodeSwipeView nodeSwipeView = this.view;
                // Indexes other than 0, 1 and 5 do nothing.
                switch (it) {
                    case 0:
                        JianTagGroup jianTagGroup = nodeSwipeView.dataView;
                        // The data view's node is rendered as source text with toStr(0); that text
                        // is what sendNode receives.
                        String str = jianTagGroup.getNodeOrEmpty().toStr(0);
                        ValueCallback2 valueCallback2 = this.callback;
                        JianContext jianContext = this.handler;
                        LeiNode leiNode = this.leiNode;
                        jianContext.sendNode(str, new NodeParseAction(valueCallback2, nodeSwipeView, jianContext, leiNode));
                        break;
                    case 1:
                        NodeSwipeView.ItemClickListener itemClickListener = nodeSwipeView.itemClickListener;
                        // With no listener set, delete and edit taps are ignored.
                        if (itemClickListener != null) {
                            itemClickListener.delete();
                        }
                        break;
                    case 5:
                        NodeSwipeView.ItemClickListener itemClickListener2 = nodeSwipeView.itemClickListener;
                        if (itemClickListener2 != null) {
                            String obj2 = nodeSwipeView.ttNotes.getText().toString();
                            itemClickListener2.onEdit(obj2, new ViewUpdateAction(nodeSwipeView, 0));
                        }
                        break;
                }
                return Unit.INSTANCE;
            default:
                String code = (String) obj;
                try {
                    // A parse error throws and is shown as an alert; the view and the callback are
                    // left untouched.
                    J2Node parse = Parser2.Compiler.INSTANCE.parse(code, true);
                    // An empty result skips rebinding, and the empty list still goes to the
                    // callback.
                    if (parse.getNodes().size() != 0) {
                        NodeSwipeView nodeSwipeView2 = this.view;
                        JianContext jianContext2 = this.handler;
                        LeiNode leiNode2 = this.leiNode;
                        ValueCallback2 valueCallback22 = this.callback;
                        if (parse.getNodes().size() == 1) {
                            // With exactly one node, the view is rebound only when the node's text
                            // is non-blank after trimming; otherwise only the callback hears of
                            // it. For example, text that renders as three spaces trims to length 0
                            // and goes to the callback.
                            if (StringsKt.trim(parse.getNodes().get(0).toStr(0)).toString().length() > 0) {
                                nodeSwipeView2.bindNode(parse.getNodes().get(0), jianContext2, leiNode2, valueCallback22);
                                break;
                            } else {
                                valueCallback22.invoke(parse.getNodes());
                                break;
                            }
                        } else {
                            // With several nodes, the view takes the first one and the whole list,
                            // first node included, also goes to the callback.
                            nodeSwipeView2.bindNode(parse.getNodes().get(0), jianContext2, leiNode2, valueCallback22);
                            valueCallback22.invoke(parse.getNodes());
                            break;
                        }
                    } else {
                        this.callback.invoke(parse.getNodes());
                        break;
                    }
                } catch (Exception e) {
                    DialogUtils.showAlert(e.toString());
                    break;
                }
        }
        return Unit.INSTANCE;
    }

    /**
     * Mode 0 instance. bindNode installs it as the right strip's item listener for plain nodes.
     */
    public NodeParseAction(JianContext jianContext, NodeSwipeView nodeSwipeView, ValueCallback2 valueCallback2, LeiNode leiNode) {
        this.mode = 0;
        this.handler = jianContext;
        this.view = nodeSwipeView;
        this.callback = valueCallback2;
        this.leiNode = leiNode;
    }
}
