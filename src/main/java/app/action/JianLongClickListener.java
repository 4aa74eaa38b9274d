package app.action;

import android.view.View;

import cn.nr19.jian.object.JianLeiApi;
import cn.nr19.jian.token.J2Node;
import cn.nr19.jian_view.JianView;
import kotlin.collections.CollectionsKt;

/**
 * Hands a long click on a node view to JianView; the boolean tells Android whether the click was
 * consumed.
 */
public final class JianLongClickListener implements View.OnLongClickListener {
    public final JianLeiApi api;
    public final J2Node node;
    public final JianView view;

    public JianLongClickListener(JianView view, JianLeiApi api, J2Node node) {
        this.api = api;
        this.node = node;
        this.view = view;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View clicked) {
        // The script's 长按 listener (JianView.addListener): true consumes the press; on error it
        // is reported and the press is not consumed.
        try {
            this.node.argsFun(this.api, CollectionsKt.mutableListOf(this.view));
            return true;
        } catch (Exception e) {
            this.api.error(e, "触发长按事件", null);
            return false;
        }
    }
}
