/*
 * Adapts a five-argument function call to a three-argument callback. The first two arguments are
 * forwarded as strings and the fifth as a Boolean, and the third and fourth are dropped. Mode 0
 * casts the callback to NetCallbackAdapter, and any other mode casts it to ComposeAction.
 */
package cn.obsavan.apps.utils;

import app.browser.ComposeAction;
import cn.obsavan.apps.luyou.net.NetCallbackAdapter;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function5;

public final class ForwardAction implements Function5 {
    public final int mode;
    public final Function3 callback;

    public ForwardAction(Function3 itemClickCallback, int n) {
        this.mode = n;
        this.callback = itemClickCallback;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4, Object obj5) {
        // Both branches forward the same arguments and differ only in the cast, so the stored
        // Function3 must have the type its mode expects or a ClassCastException is thrown.
        switch (this.mode) {
            case 0: {
                NetCallbackAdapter netCallback = (NetCallbackAdapter) this.callback;
                String url = (String) obj;
                String pre = (String) obj2;
                Boolean flag = (Boolean) obj5;
                netCallback.invoke(url, pre, flag);
                return Unit.INSTANCE;
            }
            default: {
                ComposeAction composeAction = (ComposeAction) this.callback;
                String url = (String) obj;
                String pre = (String) obj2;
                Boolean flag = (Boolean) obj5;
                composeAction.invoke(url, pre, flag);
                return Unit.INSTANCE;
            }
        }
    }
}
