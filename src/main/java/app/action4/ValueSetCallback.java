package app.action4;

import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.utils.TaskLambda;
import cn.obsavan.extend.studio.mk._list.LieBiao.CardEditor;
import cn.nr19.jian.token.ENode;
import cn.nr19.u.view.list.list_ed.EdListItem;

import jian.schema.NodeSchema;

import kotlin.Unit;

import functions.ValueCallback2;

/**
 * Writes a value into the list item being edited (l.target at l.index), sets its value type, and
 * refreshes that row. When kind is 0, o is a ListItem. For any other kind, o is a path string.
 */
public final class ValueSetCallback implements ValueCallback2 {

    public final int kind;
    public final TaskLambda context;

    public ValueSetCallback(TaskLambda context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public Object invoke(Object o) {
        int discriminator = kind;
        // 5 is the value type kept for c_jian.
        int valueType = 5;
        TaskLambda l = context;
        switch (discriminator) {
            case 0: {
                ListItem item = (ListItem) o;
                // nodeType is always c_jian here, so the switch below leaves valueType at 5.
                ENode nodeType = ENode.c_jian;
                // Uses the item's 点击 data and falls back to 长按. A missing or non-String value
                // becomes "".
                Object stringOrNull = item.getData("点击");
                if (stringOrNull == null) {
                    stringOrNull = item.getData("长按");
                }
                String string7 = stringOrNull instanceof String ? ((String) stringOrNull) : "";
                ENode nvar = ENode.nvar;
                // l.target and l.extra must be an EdListItem and a CardEditor, or these casts
                // throw ClassCastException.
                EdListItem ei = (EdListItem) l.target;
                CardEditor cardEditor = (CardEditor) l.extra;
                int index = l.index;
                ei.setValue(string7);
                NodeSchema nodeSchema = EditorNodeUtils.getFactory();
                // map the node type to the list item's value type
                switch (nodeType) {
                    case c_jian:
                        break;
                    case c_js:
                        valueType = 6;
                        break;
                    case c_e2:
                        valueType = 12;
                        break;
                    default:
                        valueType = 0;
                        break;
                }
                ei.setValueType(valueType);
                // Only the edited row is refreshed, after both value and type are set.
                cardEditor.getMAttr().getListView().re(index);
                Unit unit = Unit.INSTANCE;
                break;
            }
            default: {
                String path = (String) o;
                ENode nodeType = ENode.c_jian;
                // For the path /a.txt the value becomes 打开("/a.txt").
                String string21 = "打开(\"" + path + "\")";
                ENode nvar = ENode.nvar;
                EdListItem ei = (EdListItem) l.target;
                CardEditor cardEditor = (CardEditor) l.extra;
                int index = l.index;
                ei.setValue(string21);
                NodeSchema nodeSchema = EditorNodeUtils.getFactory();
                // map the node type to the list item's value type
                switch (nodeType) {
                    case c_jian:
                        break;
                    case c_js:
                        valueType = 6;
                        break;
                    case c_e2:
                        valueType = 12;
                        break;
                    default:
                        valueType = 0;
                        break;
                }
                ei.setValueType(valueType);
                cardEditor.getMAttr().getListView().re(index);
                Unit unit = Unit.INSTANCE;
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
