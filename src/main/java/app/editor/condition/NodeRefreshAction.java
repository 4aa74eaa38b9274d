/*
 * Click callback that toggles the open state of a JianNodeDataView. Mode 0, mode 1 and any other
 * mode all make the same toggleOpen call and return Unit.
 */
package app.editor.condition;

import android.view.View;

import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JianNodeDataView;
import functions.ValueCallback2;
import kotlin.Unit;

public final class NodeRefreshAction implements ValueCallback2 {
    public final int mode;
    public final JianNodeDataView view;

    public NodeRefreshAction(JianNodeDataView jianNodeDataView, int i) {
        this.mode = i;
        this.view = jianNodeDataView;
    }

    @Override
    public final Object invoke(Object obj) {
        int action = this.mode;
        JianNodeDataView jianNodeDataView = view;
        // The argument must be a View or null; anything else throws ClassCastException before the
        // toggle happens.
        View it = (View) obj;
        switch (action) {
            case 0:
                jianNodeDataView.toggleOpen();
                return Unit.INSTANCE;
            case 1:
                jianNodeDataView.toggleOpen();
                return Unit.INSTANCE;
            default:
                jianNodeDataView.toggleOpen();
                return Unit.INSTANCE;
        }
    }
}
