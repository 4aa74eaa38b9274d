/*
 * Menu callback that turns a chosen index into an item type, then opens an empty title input
 * dialog whose callback, CreateExtendAction, carries that type and the parent id.
 */
package cn.obsavan.page.extend;

import functions.ValueCallback2;

import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.mbrowser.R;

import kotlin.Unit;

public final class CreateTitleAction implements ValueCallback2 {
    public final FvExtend extend;
    public final long parentId;

    public CreateTitleAction(FvExtend fvExtend, long parentId) {
        this.extend = fvExtend;
        this.parentId = parentId;
    }

    @Override
    public final Object invoke(Object obj) {
        int type;
        // The resulting mapping is: index 0 gives type 2, index 1 gives type 5, index 2 gives type
        // 1, and any other index, for example 3, gives type 4.
        int intValue = ((Integer) obj).intValue();
        // map the chosen menu index to the type to create
        if (intValue == 0) {
            type = 2;
        } else if (intValue != 1) {
            type = intValue != 2 ? 4 : 1;
        } else {
            type = 5;
        }
        App.Companion companion = App.Companion;
        String title = companion.getString2(R.string.创建);
        String hint = companion.getString2(R.string.标题);
        long parentId = this.parentId;
        // The input starts empty, and the parent id captured at construction decides where the new
        // entry is created.
        DialogUtils2.showInputDialog(title, hint, "", 1, new CreateExtendAction(this.extend, type, parentId));
        return Unit.INSTANCE;
    }
}
