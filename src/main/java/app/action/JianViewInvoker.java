/*
 * Defers a call into JianView as an Action. The constructor that is used fixes the mode, and with
 * it which static handler invoke() calls, with the same view, api and node.
 */
package app.action;

import cn.nr19.jian.object.JianLeiApi;
import cn.nr19.jian.token.J2Node;
import cn.nr19.jian_view.JianView;

import functions.Action;

public final class JianViewInvoker implements Action {
    public final int mode;
    public final JianView view;
    public final JianLeiApi api;
    public final J2Node node;

    /**
     * Argument order (view, api, node) selects mode 1, so invoke() goes to handleNodeAction.
     */
    public JianViewInvoker(JianView view, JianLeiApi api, J2Node node) {
        this.mode = 1;
        this.view = view;
        this.node = node;
        this.api = api;
    }

    @Override // functions.Action
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                J2Node node = this.node;
                JianLeiApi jianLeiApi = this.api;
                return JianView.handleNodeCall(this.view, jianLeiApi, node);
            default:
                JianLeiApi jianLeiApi2 = this.api;
                J2Node node2 = this.node;
                return JianView.handleNodeAction(this.view, jianLeiApi2, node2);
        }
    }

    /**
     * Argument order (view, node, api) selects mode 0, so invoke() goes to handleNodeCall.
     */
    public JianViewInvoker(JianView view, J2Node node, JianLeiApi api) {
        this.mode = 0;
        this.view = view;
        this.node = node;
        this.api = api;
    }
}
