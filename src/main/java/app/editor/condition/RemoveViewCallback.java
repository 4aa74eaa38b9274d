/*
 * Removes an ExIfView row from its LinearLayout and then asks the JianNodeDataView to update. Both
 * caseId branches run the same steps, so the id has no effect on behaviour.
 */
package app.editor.condition;

import android.widget.LinearLayout;

import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JianNodeDataView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class RemoveViewCallback implements Function1 {
    public final int caseId;
    public final JianNodeDataView dataView;
    /**
     * Container the rows are taken out of. removeView on a view that is not its child leaves the
     * layout unchanged.
     */
    public final LinearLayout parent;

    public RemoveViewCallback(LinearLayout linearLayout, JianNodeDataView jianNodeDataView, int i) {
        this.caseId = i;
        this.parent = linearLayout;
        this.dataView = jianNodeDataView;
    }

    @Override
    public final Object invoke(Object obj) {
        int i;
        switch (this.caseId) {
            case 0: {
                JianNodeDataView jianNodeDataView = this.dataView;
                LinearLayout linearLayout = this.parent;
                ExIfView exIfView = (ExIfView) obj;
                i = JianNodeDataView.DEFAULT_INDEX;
                // Removal comes before requestUpdate, so the row is already gone from the parent
                // when the update runs. An argument that is not an ExIfView throws at the cast
                // before either step.
                linearLayout.removeView(exIfView);
                jianNodeDataView.requestUpdate();
                break;
            }
            default: {
                JianNodeDataView jianNodeDataView = this.dataView;
                LinearLayout linearLayout = this.parent;
                ExIfView exIfView = (ExIfView) obj;
                i = JianNodeDataView.DEFAULT_INDEX;
                // Same order as case 0: remove first, then request the update.
                linearLayout.removeView(exIfView);
                jianNodeDataView.requestUpdate();
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
