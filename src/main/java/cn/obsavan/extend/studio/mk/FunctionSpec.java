/*
 * Holds one function definition (name, comment, parameter array, return type and body node) and
 * turns it into source text or into an NFunNode. FunctionSpecParser.fromNode fills a spec from an
 * EONNode whose fields have Chinese keys. signature and toCode render the spec as text, and toNode
 * builds a node with one typed ParNode per parameter. Parameters may be EONJNode name/value pairs
 * or ParNode entries, and both signature and toNode skip entries of any other node type. signature
 * rewrites StrNode parameter values into ParTypeNode, so calling it changes the params array,
 * which fromNode may have taken straight from the source node.
 */
package cn.obsavan.extend.studio.mk;

import cn.obsavan.apps.utils.UtilityAdapter;
import cn.nr19.jian.token.ARRNode;
import cn.nr19.jian.token.EONJNode;
import cn.nr19.jian.token.EONNode;
import cn.nr19.jian.token.NFunNode;
import cn.nr19.jian.token.Node;
import cn.nr19.jian.token.ParNode;
import cn.nr19.jian.token.ParTypeNode;
import cn.nr19.jian.token.StrNode;

import java.util.Iterator;
import java.util.List;


import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import app.text.ErrorLogger;
import kotlin.text.StringsKt;

public final class FunctionSpec {
    @NotNull public String name = "";
    @NotNull public String comment = "";
    @Nullable public ARRNode params;
    @Nullable public String returnType;
    @Nullable public Node body;

    /**
     * Builds name(a,b) from the parameters. An EONJNode adds only its name and a ParNode adds its
     * toString text. For example, pair entries x and y on name f give f(x,y), and null params give
     * f().
     */
    @NotNull public final String signature() {
        StringBuilder sb = new StringBuilder();
        sb.append(name).append("(");
        ARRNode p = params;
        if (p != null && p.getDatas() != null) {
            Iterator it = p.getDatas().iterator();
            while (it.hasNext()) {
                Node node = (Node) it.next();
                if (node instanceof EONJNode) {
                    EONJNode attr = (EONJNode) node;
                    sb.append(attr.getName());
                    if (attr.getValue() instanceof StrNode) {
                        Node nodeValue = attr.getValue();
                        String typeName = ((StrNode) nodeValue).getValue();
                        // This replaces the StrNode in place with a ParTypeNode of the same text.
                        // The output text is unchanged because only the name was appended, but
                        // later toNode calls take the ParTypeNode branch for this entry.
                        attr.setValue(new ParTypeNode(typeName));
                    }
                    sb.append(",");
                } else if (node instanceof ParNode) {
                    sb.append(node.toString()).append(",");
                }
            }
        }
        String result = sb.toString();
        // This drops the trailing comma the loop leaves after the last parameter. With no
        // parameters the builder ends in the opening parenthesis, so nothing is cut.
        if (StringsKt.endsWith(result, ",", false)) {
            sb.setLength(sb.length() - 1);
        }
        sb.append(")");
        return sb.toString();
    }

    @NotNull public final String toCode(@NotNull String keyword) {
        // The head is built by UtilityAdapter.concatFour from the keyword, a space, the signature
        // and a brace followed by a newline. The body's toString text follows it, or nothing when
        // body is null, and a closing brace ends the result.
        String code = UtilityAdapter.concatFour(keyword, " ", signature(), "{\n");
        String body = null;
        Node b = this.body;
        if (b != null) body = b.toString();
        if (body == null) body = "";
        return code + body + "}";
    }

    @NotNull
    public final NFunNode toNode() {
        NFunNode fn = new NFunNode();
        fn.setName(name);
        // The type is set only for a non-null returnType. fromNode stores an empty string instead
        // of null, so parsed specs always get a ParTypeNode here, possibly with empty text.
        if (returnType != null) fn.setType(new ParTypeNode(returnType));

        ARRNode p = params;
        if (p != null && p.getDatas() != null) {
            Iterator it = p.getDatas().iterator();
            while (it.hasNext()) {
                Object node = it.next();
                if (node instanceof ParNode) {
                    ParNode src = (ParNode) node;
                    // A new ParNode is made for each parameter instead of adding the source entry
                    // to fn. An untyped entry gets the type 通用.
                    ParNode par = new ParNode();
                    par.setName(src.getName());
                    ParTypeNode type = src.getType();
                    if (type == null) par.setType(new ParTypeNode("通用"));
                    else par.setType(type);
                    fn.getPars().add(par);
                } else if (node instanceof EONJNode) {
                    EONJNode attr = (EONJNode) node;
                    ParNode par = new ParNode();
                    par.setName(attr.getName());
                    Node v = attr.getValue();
                    // A ParTypeNode value is used as the type, and a StrNode value's text becomes
                    // a new ParTypeNode. Anything else, including a null value, falls back to 通用.
                    if (v instanceof ParTypeNode) par.setType((ParTypeNode) v);
                    else if (v instanceof StrNode) par.setType(new ParTypeNode(((StrNode) v).getValue()));
                    else par.setType(new ParTypeNode("通用"));
                    fn.getPars().add(par);
                }
            }
        }
        return fn;
    }

    // ── Parser ──
    public static final class FunctionSpecParser {
        /**
         * Copies the spec's fields out of src. includeInfo only controls whether 注释 is copied;
         * without it comment keeps its empty default.
         */
        @NotNull
        public static FunctionSpec fromNode(@NotNull EONNode src, boolean includeInfo) {
            FunctionSpec fn = new FunctionSpec();

            // 名称：优先取"名称"，没有则由"标识"与"事件"（或"监听"）拼出
            String name = src.getStr("名称");
            if (name != null && name.length() != 0) {
                fn.name = name;
            } else {
                String id = src.getStr("标识");
                // A non-empty 标识 yields a prefix from ErrorLogger.concat of 界面., the id and a dot,
                // else the prefix is empty. The event part is tried under 事件 first, then 监听, then
                // defaults to an empty string.
                String pre = id != null && id.length() != 0 ? ErrorLogger.concat("界面.", id, ".") : "";
                String event = src.getStr("事件");
                if (event == null) {
                    event = src.getStr("监听");
                    if (event == null) {
                        event = "";
                    }
                }
                // With no 名称, no 标识 and no event the name is empty, and signature then yields just
                // the parentheses.
                fn.name = pre + event;
            }

            // 参数
            Node parShow = src.get("参数");
            if (parShow instanceof ARRNode) {
                // The array is stored as is, so signature's StrNode to ParTypeNode rewrite also
                // changes the entries inside src.
                fn.params = (ARRNode) parShow;
            } else if (parShow instanceof StrNode) {
                ARRNode arr = new ARRNode();
                // The list is split on commas with no limit, and empty pieces are skipped. For
                // example, a,,b gives two parameters a and b, both typed 通用. Spaces are not
                // trimmed, so a, b gives a parameter named " b".
                List<String> items = StringsKt.split(((StrNode) parShow).getValue(), new String[]{","}, false, 0);
                for (String s : items) {
                    if (s.length() > 0) {
                        ParNode p = new ParNode();
                        p.setName(s);
                        p.setType(new ParTypeNode("通用"));
                        arr.put(p);
                    }
                }
                // params stays null when every piece was empty, as for an empty string, so callers
                // see no parameters rather than an empty array.
                if (arr.getDatas().size() >= 1) {
                    fn.params = arr;
                }
            }

            // 注释
            if (includeInfo) {
                String cm = src.getStr("注释");
                fn.comment = cm != null ? cm : "";
            }

            // 返回值类型
            String ret = src.getStr("返回类型");
            // A missing 返回类型 is stored as an empty string, never null.
            fn.returnType = ret != null ? ret : "";

            // 函数体
            Node body = src.get("操作");
            // Without 操作 the body stays null, and toCode then emits an empty block.
            if (body != null) {
                fn.body = body;
            }

            return fn;
        }
    }
}
