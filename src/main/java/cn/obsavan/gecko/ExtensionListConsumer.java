package cn.obsavan.gecko;

import java.util.List;

import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.WebExtension;

public final class ExtensionListConsumer implements GeckoResult.Consumer {
    public final kotlin.c_2 $callback;
    public final Object $owner;
    public final int $kind;

    /**
     * This constructor fixes $kind at 2, so the accepted List always goes to deliverListResult.
     */
    public ExtensionListConsumer(kotlin.jvm.functions.Function1 callback, 火狐扩展管理 manager) {
        this.$kind = 2;
        this.$callback = callback;
        this.$owner = manager;
    }

    @Override // org.mozilla.geckoview.GeckoResult.Consumer
    public final void accept(Object obj) {
        switch (this.$kind) {
            case 0:
                火狐扩展动作.resolvePopupUrlFromList((String) this.$owner, (kotlin.jvm.functions.Function1) this.$callback, (List) obj);
                break;
            case 1:
                火狐扩展管理.onInstallResult((火狐扩展管理) this.$owner, (kotlin.jvm.functions.Function2) this.$callback, (WebExtension) obj);
                break;
            default:
                火狐扩展管理.deliverListResult((kotlin.jvm.functions.Function1) this.$callback, (火狐扩展管理) this.$owner, (List) obj);
                break;
        }
    }

    /**
     * For kind 0, $owner must be a String and the result a List. For kind 1, $owner is the
     * manager, $callback an kotlin.jvm.functions.Function2, and the result a single WebExtension.
     */
    public ExtensionListConsumer(Object obj, kotlin.c_2 callback, int i) {
        this.$kind = i;
        this.$owner = obj;
        this.$callback = callback;
    }
}
