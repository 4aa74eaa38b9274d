/*
 * Handles button indexes, arriving as an Integer obj, from two chained dialogs about one ResItem.
 * In any mode other than 0, index 0 opens a ConfirmOrEditAction showing the item's ad rule, with a
 * mode 0 instance of this class as its handler, and index 1 adds an exception rule for the item's
 * URL. Mode 0 then asks for confirmation before deleting and passes the final step to the
 * dispatch-package ActionCallback.
 */
package cn.obsavan.page.extend;

import app.dispatch.ActionCallback;
import ad.rule.cache.AdRuleCache;
import cn.obsavan.apps.App;
import cn.obsavan.apps.luyou.ad.AdReg;
import cn.obsavan.apps.utils.ConfirmOrEditAction;
import cn.obsavan.mbrowser.R;
import functions.ValueCallback2;
import kotlin.Unit;
import cn.obsavan.page.extend.WebResListView.ResItem;

public final class FilterRuleDialogAction implements ValueCallback2 {
    public final int mode;
    public final ResItem item;

    public FilterRuleDialogAction(ResItem resItem, int mode) {
        this.mode = mode;
        this.item = resItem;
    }

    @Override
    public final Object invoke(Object obj) {
        ResItem resItem = this.item;
        int intValue = ((Integer) obj).intValue();
        switch (this.mode) {
            case 0:
                // Second button of the rule dialog: confirm before deleting
                if (intValue == 1) {
                    // This is the imported app.dispatch.ActionCallback, not the class of the same
                    // name in this package.
                    ActionCallback deleteAction = new ActionCallback(resItem, 23);
                    App.Companion companion = App.Companion;
                    String message = companion.getString2(R.string.删除确认);
                    String positive = companion.getString2(R.string.确定);
                    String negative = companion.getString2(R.string.取消);
                    companion.withActivity(new ConfirmOrEditAction(null, message, positive, negative, deleteAction, 0));
                }
                return Unit.INSTANCE;
            default:
                // Indexes other than 0 and 1 do nothing.
                if (intValue != 0) {
                    if (intValue == 1) {
                        // The rule is the URL with "@@" placed in front, so an item URL of a.js is
                        // stored as @@a.js.
                        AdRuleCache.INSTANCE.addRule("@@".concat(resItem.getUrl()));
                        App.Companion.toast("添加白名单成功");
                    }
                } else {
                    AdReg adReg = resItem.getAdReg();
                    String rule = adReg.getA();
                    // This class is reused in mode 0 as the button handler for the rule dialog.
                    FilterRuleDialogAction action = new FilterRuleDialogAction(resItem, 0);
                    App.Companion.withActivity(new ConfirmOrEditAction(null, rule, "确定", "删除", action, 0));
                }
                return Unit.INSTANCE;
        }
    }
}
