/*
 * Handles the index picked from a menu for one extension group. Index 0 opens the category menu
 * for the group, 1 opens a dialog at the touch point, and 2 loads the batch-settings address built
 * from the group id. Positions come from the category list's last touch X and the anchor view's Y
 * on screen.
 */
package cn.obsavan.page.extend;

import android.view.View;

import app.files.ViewHelper;
import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.DialogLauncherCallback;
import functions.ValueCallback2;
import kotlin.Unit;

public final class ExtendBatchAction implements ValueCallback2 {
    public final ExtendGroup group;
    public final FvExtend extend;
    public final View view;

    public ExtendBatchAction(ExtendGroup extendGroup, FvExtend fvExtend, View view) {
        this.group = extendGroup;
        this.extend = fvExtend;
        this.view = view;
    }

    @Override // functions.ValueCallback2
    public final Object invoke(Object obj) {
        // The argument must be an Integer; any index other than 0, 1 or 2 does nothing but return
        // Unit.
        int which = ((Integer) obj).intValue();
        ExtendGroup group = this.group;
        FvExtend extend = this.extend;
        View anchorView = this.view;
        if (which != 0) {
            if (which != 1) {
                if (which == 2) {
                    extend.loadUrl("m:set-extend-batch?group=" + group.groupId);
                }
            } else {
                TouchRecyclerView categoryView = extend.categoryView;
                float downX = categoryView.getDownX();
                float floatValue = ViewHelper.getScreenY(anchorView).floatValue();
                App.Companion.withActivity(new DialogLauncherCallback(downX, floatValue, 2, extend));
            }
        } else {
            long groupId = group.groupId;
            // Ids of zero or below collapse to 0, so -1 gives 0 while 5 stays 5.
            long targetGroup = groupId <= 0L ? 0L : groupId;
            TouchRecyclerView categoryView = extend.categoryView;
            extend.showCategoryMenu(categoryView.getDownX(), ViewHelper.getScreenY(anchorView).floatValue(), targetGroup);
        }
        return Unit.INSTANCE;
    }
}
