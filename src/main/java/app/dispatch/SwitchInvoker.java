package app.dispatch;


import app.fragment2.BaseTabFragment;

import cn.wellalix.page.web.WebPage;
import cn.obsavan.apps.sql.KuoZhanSql;
import cn.obsavan.apps.utils.ExtendUtils;
import app.action2.UrlRouter;
import app.files.CommonUtils;
import app.page.fragment.TabPagerFragment;
import app.settings.AppSettings;
import cn.wellalix.page.web.WebKt;
import cn.obsavan.apps.App;
import cn.obsavan.mbrowser.R;
import cn.obsavan.theme.app.Page;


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
        // falls through to the reload.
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
            case 23: {
                // Back from the web page's secure tips (WebPage): the tab before the current one is
                // shown, if there is one.
                TabPagerFragment pager = ((BaseTabFragment) p0).getTabManager();
                if (pager != null && pager.getCurrentIndex() > 0) {
                    pager.showFragment(pager.getCurrentIndex() - 1);
                }
                return Unit.INSTANCE;
            }
            // This branch ignores its argument entirely and only returns Unit.INSTANCE.
            case 24: {
                return Unit.INSTANCE;
            }
            // 25 to 28 and the default are MAppFunction's page actions (后退, 源码, 分享, 无图模式, 刷新).
            case 25: {
                ((BaseTabFragment) p0).onBack();
                return Unit.INSTANCE;
            }
            case 26: {
                Page page = ((BaseTabFragment) p0).getCurrentPage();
                if (page instanceof WebPage) {
                    WebKt web = ((WebPage) page).getMWeb();
                    if (web != null) {
                        // Only the key of the cached HTML goes into the URL, opened on the UI thread.
                        web.getHtml(html -> {
                            App.Companion.runOnUi(() -> {
                                UrlRouter.openInApp("m:code?tmp=" + UrlRouter.cacheText(html));
                                return Unit.INSTANCE;
                            });
                            return Unit.INSTANCE;
                        });
                    }
                } else {
                    App.Companion.toast(App.Companion.getString(R.string.该页面不支持));
                }
                return Unit.INSTANCE;
            }
            case 27: {
                BaseTabFragment frame = (BaseTabFragment) p0;
                Page page = frame.getCurrentPage();
                if (page instanceof WebPage) {
                    CommonUtils.shareText(frame.getCtx(), page.getPAGE_URL());
                } else {
                    CommonUtils.shareText(frame.getCtx(), App.Companion.getString(R.string.app_share));
                }
                return Unit.INSTANCE;
            }
            case 28: {
                AppSettings.setNoPicMode(!AppSettings.getNoPicMode());
                // Reloading makes the page load again under the new image setting.
                Page page = ((BaseTabFragment) p0).getCurrentPage();
                if (page != null) {
                    page.onReload();
                }
                return Unit.INSTANCE;
            }
            // This is also the branch for id 29, so an unknown id still needs p0 to be a
            // BaseTabFragment.
            default: {
                TabPagerFragment pager = ((BaseTabFragment) p0).getTabManager();
                if (pager != null) {
                    pager.onReload();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
