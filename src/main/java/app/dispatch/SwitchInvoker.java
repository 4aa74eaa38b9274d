package app.dispatch;


import app.fragment2.BaseTabFragment;

import cn.wellalix.page.web.WebPage;
import cn.obsavan.apps.sql.KuoZhanSql;
import cn.obsavan.apps.utils.ExtendUtils;
import cn.obsavan.extend.jian.MAppFunction;
import cn.obsavan.extend.jian.SystemFunction;


import kotlin.Unit;

import kotlin.jvm.functions.Function1;

/**
 * A single class serves many one-argument callbacks. The id fixed at construction picks the
 * branch, so each call site has to keep using the same id.
 */
public final class SwitchInvoker implements Function1 {
    public final int id;

    public SwitchInvoker(int id) {
        this.id = id;
    }

    @Override
    public final Object invoke(Object p0) {
        // Each case casts p0 to the type its target expects, and a mismatched argument for an id
        // throws ClassCastException. Any id not listed, including negatives and anything above 28,
        // falls through to reloadPage.
        switch (id) {
            // The side-effect branches return Unit.INSTANCE, so every path hands a non-null result
            // back to the caller.
            case 21: {
                KuoZhanSql q = (KuoZhanSql) p0;
                ExtendUtils.showInstallSuccess(q);
                return Unit.INSTANCE;
            }
            case 22: {
                BaseTabFragment p = (BaseTabFragment) p0;
                p.onShow();
                return Unit.INSTANCE;
            }
            case 23: return WebPage.switchToPrevTab((BaseTabFragment) p0);
            // This branch ignores its argument entirely and only returns Unit.INSTANCE.
            case 24: {
                return Unit.INSTANCE;
            }
            case 25: return MAppFunction.goBack((BaseTabFragment) p0);
            case 26: return MAppFunction.viewSource((BaseTabFragment) p0);
            case 27: return MAppFunction.sharePage((BaseTabFragment) p0);
            case 28: return MAppFunction.toggleNoImageMode((BaseTabFragment) p0);
            // This is also the branch for id 29, so an unknown id still needs p0 to be a
            // BaseTabFragment.
            default: return SystemFunction.reloadPage((BaseTabFragment) p0);
        }
    }
}
