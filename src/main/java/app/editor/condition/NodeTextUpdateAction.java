/*
 * Callback that writes a chosen value into a node and shows it in a TextView. Mode 0, from the
 * node-first constructor, ignores its argument, sets a FuzhiNode's symbol to "=" and shows "=".
 * Mode 1, from the TextView-first constructor, takes a path string and stores it unchanged as the
 * InNode's path. The text shown is that path with every "/" replaced by ".".
 */
package app.editor.condition;

import android.view.View;
import android.widget.TextView;

import cn.nr19.jian.token.FuzhiNode;
import cn.nr19.jian.token.InNode;
import cn.nr19.jian.token.Node;
import functions.ValueCallback2;
import kotlin.Unit;
import kotlin.text.StringsKt;

public final class NodeTextUpdateAction implements ValueCallback2 {
    public final int mode;
    public final TextView textView;
    public final Node node;

    public NodeTextUpdateAction(TextView textView, Node node) {
        mode = 1;
        this.textView = textView;
        this.node = node;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = mode;
        Node node = this.node;
        TextView textView = this.textView;
        switch (i) {
            case 0:
                View it = (View) obj;
                ((FuzhiNode) node).setSymbol("=");
                textView.setText("=");
                return Unit.INSTANCE;
            default:
                String name = (String) obj;
                // Example: "a/b/c" shows as "a.b.c" but is stored as "a/b/c"; a node of the wrong
                // type throws ClassCastException at the cast after the text is set.
                textView.setText(StringsKt.replace(name, "/", ".", false));
                ((InNode) node).setPath(name);
                return Unit.INSTANCE;
        }
    }

    public NodeTextUpdateAction(Node node, TextView textView) {
        mode = 0;
        this.node = node;
        this.textView = textView;
    }
}
