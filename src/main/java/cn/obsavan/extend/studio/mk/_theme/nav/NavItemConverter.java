/*
 * Function that NavView uses in two modes. Type 0 turns a ListItem into a button config and
 * appends it through addButton. Any other type resolves a path string through the view's listener.
 */
package cn.obsavan.extend.studio.mk._theme.nav;

import cn.wellalix.widget.listview.ListItem;
import cn.nr19.jian.object.EON;
import cn.nr19.jian.token.E3Node;


import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class NavItemConverter implements Function1 {
    public final int type;
    public final NavView owner;

    public NavItemConverter(NavView view, int i) {
        this.type = i;
        this.owner = view;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.type) {
            case 0:
                ListItem it = (ListItem) obj;
                EON eon = new EON();
                eon.put("图标", (Object) it.getImg());
                Object data = it.getData("点击");
                // A 点击 value that is not a String is dropped, so the button gets no click action.
                if (data != null && data instanceof String) {
                    eon.put("点击", new E3Node((String) data));
                }
                this.owner.addButton(eon);
                return Unit.INSTANCE;
            default:
                String path = (String) obj;
                return this.owner.getListener().resolvePath(path);
        }
    }
}
