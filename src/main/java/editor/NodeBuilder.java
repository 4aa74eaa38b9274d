/*
 * Holds a node kind and a source string and builds the matching node object from them. Both can be
 * set through the constructor or the setters before createNode is called. Without arguments it
 * defaults to c_jian with an empty source.
 */
package editor;

import cn.nr19.jian.token.E2Node;
import cn.nr19.jian.token.E3Node;
import cn.nr19.jian.token.ENode;
import cn.nr19.jian.token.JsNode;
import cn.nr19.jian.token.LayoutNode;
import cn.nr19.jian.token.Node;
import cn.nr19.jian.token.StrNode;

import org.jetbrains.annotations.NotNull;

public final class NodeBuilder {

    @NotNull
    public ENode nodeType = ENode.c_jian;

    @NotNull
    public String source = "";

    public NodeBuilder(@NotNull ENode nodeType, @NotNull String source) {
        this.nodeType = nodeType;
        this.source = source;
    }

    public NodeBuilder() {
    }

    public final void setNodeType(@NotNull ENode e) {
        nodeType = e;
    }

    public final void setSource(@NotNull String s) {
        source = s;
    }

    @NotNull
    public final Node createNode() {
        // Each case passes the same source to a different node class.
        switch (nodeType) {
            case c_layout:
                return new LayoutNode(source);
            case c_js:
                return new JsNode(source);
            case c_e2:
                return new E2Node(source);
            case c_jian:
            // c_jian and c_jian2 both produce an E3Node.
            case c_jian2:
                return new E3Node(source);
            case str:
                return new StrNode(source);
        }

        // Any kind not listed above also falls back to an E3Node.
        return new E3Node(source);
    }
}
