/*
 * Deferred no-argument action that hands a stored int to a view chosen by kind and returns the
 * helper's result or Unit. Kinds 0 to 3 go to text-size helpers on two views, a page-count update
 * and a Gecko progress handler; any other kind posts work for an element tools view to the UI
 * thread.
 */
package app.callback;

import android.view.View;

import app.ui.IndexedCallbackDispatcher;

import cn.obsavan.apps.App;
import cn.obsavan.extend.studio.coder.web_element_tool.MkVarElementToolsView;
import cn.obsavan.extend.studio.mk._list.LieBiao.QvPuTongLieBiao;
import cn.obsavan.page.web.gecko.GeckoWebKt;
import cn.obsavan.page.web.gecko.GeckoWebKt$bindDelegates$2;
import cn.nr19.jian_view.view.JianEdit2View;
import cn.nr19.jian_view.view.JianSwitchView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ViewTask
implements Function0 {
    public final int kind;
    public final View target;
    public final int index;

    /**
     * This constructor fixes kind at 4, which has no case in the switch and so reaches the
     * MkVarElementToolsView branch at the end.
     */
    public ViewTask(int n, MkVarElementToolsView mkVarElementToolsView) {
        this.kind = 4;
        this.index = n;
        this.target = mkVarElementToolsView;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 2: {
                QvPuTongLieBiao qvPuTongLieBiao = (QvPuTongLieBiao)this.target;
                int n = this.index;
                return QvPuTongLieBiao.updatePageCountText(qvPuTongLieBiao, n);
            }
            case 0: {
                JianEdit2View jianEdit2View = (JianEdit2View)this.target;
                int n = this.index;
                return JianEdit2View.applyTextSize(jianEdit2View, n);
            }
            case 1: {
                JianSwitchView jianSwitchView = (JianSwitchView)this.target;
                int n = this.index;
                return JianSwitchView.applyTextSize(jianSwitchView, n);
            }
            case 3: {
                GeckoWebKt geckoWebKt = (GeckoWebKt)this.target;
                int n = this.index;
                return GeckoWebKt$bindDelegates$2.onProgress(geckoWebKt, n);
            }
        }
        MkVarElementToolsView mkVarElementToolsView = (MkVarElementToolsView)this.target;
        int n = this.index;
        // The dispatcher is built with the index, the tools view and the constant 9 and run
        // through runOnUi.
        App.Companion.runOnUi(new IndexedCallbackDispatcher(n, mkVarElementToolsView, 9));
        return Unit.INSTANCE;
    }

    /**
     * This constructor takes any View and a caller-chosen kind, so the view's type must match the
     * cast made for that kind.
     */
    public ViewTask(View view, int n, int n2) {
        this.kind = n2;
        this.target = view;
        this.index = n;
    }
}
