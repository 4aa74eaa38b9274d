/*
 * Acts on the item picked for a resource row in the web debug view. The argument is the picked
 * item's int index. For kind 0, item 0 hands deletion of the row's rule to a confirm dialog, and
 * item 1 adds a whitelist rule for the row's URL. For any other kind, item 0 removes the row's
 * custom rule at once and clears it from the row.
 */
package app.ui2;

import cn.obsavan.apps.App;
import cn.obsavan.apps.luyou.ad.AdReg;
import cn.obsavan.apps.utils.ConfirmOrEditAction;
import ad.rule.cache.AdRuleCache;
import functions.ValueCallback2;

import kotlin.Unit;

public class AdRegConfirmLambda implements ValueCallback2{
    public final int kind;
    public final WebDebugView.ResItemData holder;

    public AdRegConfirmLambda(WebDebugView.ResItemData holder,int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public Object invoke(Object o) {
        // The argument must be a boxed Integer; anything else throws ClassCastException on
        // unboxing.
        final int item = (int)o;
        final WebDebugView.ResItemData holder = this.holder;
        switch (this.kind) {
            case 0: 
                switch (item) {
                    case 0: {
                        AdReg adReg = holder.getAdReg();
                        String adId = adReg.getA();
                        final io.ktor.client.a_2 action = new io.ktor.client.a_2(holder,15);

                        // This case deletes nothing itself; removal is left to the action handed
                        // to the dialog.
                        final ConfirmOrEditAction deleteConfirm = new ConfirmOrEditAction(null,adId,"确定","删除",action,0);
                        App.Companion.withActivity(deleteConfirm);
                    }break;
                    case 1:{
                        final String path = AdRuleCache.customFilePath;
                        // In AdBlock filter syntax a rule starting with "@@" is an exception rule,
                        // so the row's URL is allowed rather than blocked.
                        String rule = "@@".concat(holder.getUrl());
                        AdRuleCache.addRule(rule);
                        App.Companion.toast("添加白名单成功");
                    }
                }
                break;
             default:{

                 // For this kind, any index other than 0 does nothing.
                 if( item == 0){
                     final String path = AdRuleCache.customFilePath;
                     AdReg adReg = holder.getAdReg();
                     AdRuleCache.removeCustomRule(adReg);
                     App.Companion.toast("规则已被删除");
                     // The rule is cleared from the row after removal, so the row no longer holds
                     // the removed rule.
                     holder.setAdReg(null);
                 }

            }
        }
        return Unit.INSTANCE;
    }
}
