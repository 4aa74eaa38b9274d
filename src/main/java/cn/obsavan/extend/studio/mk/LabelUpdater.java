/*
 * Writes the view's display label into the panel's ttEvName, made from its 标识 attribute with the
 * type name in parentheses.
 */
package cn.obsavan.extend.studio.mk;

import cn.nr19.jian_view.JianView;

public final class LabelUpdater implements Runnable {
    public final EvrAttrPanel host;

    public final JianView view;

    public LabelUpdater(EvrAttrPanel host, JianView view) {

        this.host = host;
        this.view = view;
    }

    @Override
    public final void run() {
        JianView jianView = this.view;
        Object mark = jianView.getEv().getAttrs().get("标识");
        // A missing, non-string or empty 标识 falls back to 未命名, so a view of type T with no mark
        // shows 未命名(T).
        String str = mark instanceof String && ((String) mark).length() > 0 ? (String) mark : "未命名";
        String typeName = jianView.getTypeName();
        String s = str + "(" + typeName + ")";
        this.host.ttEvName.setText(s);
    }
}
