/*
 * Maps a numeric menu code to one action on a tab fragment: each instance holds its code, and
 * invoke receives the fragment, looks up its current page and runs the matching branch. Branches
 * call the fragment or its tab pager directly, open an internal address through UrlRouter, flip an
 * AppSettings flag and report it in a toast, or hand work to the activity through
 * App.Companion.withActivity. Actions that need a particular page check the page type first and
 * fall back to a toast, a dialog or nothing. Codes without a branch do nothing, and each completed
 * call returns Unit.
 */
package cn.obsavan.apps.utils;

import android.content.Intent;

import androidx.fragment.app.FragmentManager;

import app.browser.CallbackDispatcher;
import functions.ValueCallback2;
import cn.wellalix.page.reader.ReaderPage;
import cn.wellalix.page.web.WebKt;
import cn.wellalix.page.web.WebPage;
import cn.wellalix.page.web.WrappedCallbackFunction;
import cn.obsavan.apps.App;
import cn.obsavan.apps.BookmarkToggleFunction;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.idia.FanyiDialog;
import cn.obsavan.page.web.WebUtils;
import cn.obsavan.theme.app.Page;
import cn.obsavan.toolutils.utils.StringUtilsKt;
import app.reader.sheet.ReaderBottomSheet;
import app.ui.ActionInvoker;
import app.ui.MultiActionLambda;
import app.page.fragment.TabPagerFragment;
import app.action2.UrlRouter;
import app.settings.AppSettings;
import app.fragment2.BaseTabFragment;
import app.fragment2.PageFragment;
import app.files.CommonUtils;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import kotlin.text.StringsKt;

/**
 * Runs the page menu action selected by {@link #action} on the given tab fragment.
 */
public final class PageMenuAction implements ValueCallback2 {
    /**
     * Menu code fixed when the instance is built; only values with a case below have an effect.
     */
    public final int action;

    public PageMenuAction(int value) {
        this.action = value;
    }

    @NotNull
    @Override
    public final Object invoke(@NotNull Object arg) {
        // The argument must be a BaseTabFragment: anything else throws ClassCastException, and
        // null throws NullPointerException at getClass.
        BaseTabFragment frag = (BaseTabFragment) arg;
        frag.getClass();
        // Read once before the switch and may be null; branches that need a web or reader page
        // test its type first.
        Page currentPage = frag.getCurrentPage();

        switch (action) {
            case 1: {
                frag.onHide();
                break;
            }
            case 2: {
                frag.onBack();
                break;
            }
            case 3: {
                frag.refreshIfChanged();
                break;
            }
            case 4: {
                frag.onScroll(0f, 0f);
                break;
            }
            case 7: {
                // The tab pager may be absent, in which case reload here and the close in the next
                // case do nothing.
                TabPagerFragment tabPager = frag.getTabManager();
                if (tabPager != null) {
                    tabPager.onReload();
                }
                break;
            }
            case 8: {
                TabPagerFragment tabPager = frag.getTabManager();
                if (tabPager != null) {
                    tabPager.removeFragment(-1);
                }
                break;
            }
            case 10: {
                PageFragment pageFrag = frag.getCurrentFragment();
                if (pageFrag != null) {
                    pageFrag.goForward();
                }
                break;
            }
            case 11: {
                UrlRouter.openInApp(":bookmark");
                break;
            }
            case 12: {
                UrlRouter.openInApp(":history");
                break;
            }
            case 14: {
                // Downloader type 0 opens the built-in download page, 1 and 2 launch an external
                // download manager by explicit package and class name, and any other value does
                // nothing.
                int dlType = AppSettings.getDownloaderType();
                if (dlType == 0) {
                    UrlRouter.openInApp(":download");
                    break;
                }
                if (dlType == 1) {
                    try {
                        Intent intent = new Intent();
                        intent.setClassName("idm.internet.download.manager.plus",
                            "idm.internet.download.manager.MainActivity");
                        // startActivity throws ActivityNotFoundException when that app is not
                        // installed; the catch then shows an error with its NAME placeholder
                        // replaced by the app's short label and opens the download dialog instead.
                        frag.startActivity(intent);
                    } catch (Exception e) {
                        String msg = App.Companion.getString2(R.string.openDownloadManagerError);
                        DialogUtils2.showMessage(StringsKt.replace(msg, "NAME", "IDM", false));
                        UrlRouter.openInApp("dia:download");
                    }
                    break;
                }
                if (dlType == 2) {
                    try {
                        Intent intent = new Intent();
                        intent.setClassName("com.dv.adm", "com.dv.get.Main");
                        frag.startActivity(intent);
                    } catch (Exception e) {
                        String msg = App.Companion.getString2(R.string.openDownloadManagerError);
                        DialogUtils2.showMessage(StringsKt.replace(msg, "NAME", "ADM", false));
                        UrlRouter.openInApp("dia:download");
                    }
                }
                break;
            }
            case 16: {
                if (currentPage instanceof WebPage) {
                    // A web page shares its URL; any other page shares the app's share text.
                    CommonUtils.shareText(frag.getCtx(), ((WebPage) currentPage).getPAGE_URL());
                } else {
                    CommonUtils.shareText(frag.getCtx(), App.Companion.getString2(R.string.app_share));
                }
                break;
            }
            case 17: {
                frag.reset();
                break;
            }
            case 18: {
                UrlRouter.openInApp(":setup");
                break;
            }
            case 19: {
                if (currentPage instanceof WebPage) {
                    WebPage webPage = (WebPage) currentPage;
                    WebKt mWeb = webPage.getMWeb();
                    // A web page whose web view is missing does nothing.
                    if (mWeb == null) {
                        break;
                    }
                    WebUtils.INSTANCE.fanyi(mWeb);
                } else if (currentPage instanceof ReaderPage) {
                    ((ReaderPage) currentPage).fanyi();
                } else {
                    ReaderBottomSheet bottomSheet = new FanyiDialog();
                    FragmentManager fragMgr = frag.getCtx().getSupportFragmentManager();
                    // Allowing state loss lets the sheet show even after the activity has saved
                    // its state, at the cost of it not being restored later.
                    bottomSheet.showAllowingStateLoss(fragMgr, "fanyi");
                }
                break;
            }
            case 21: {
                App.Companion.withActivity(new WrappedCallbackFunction(new androidx.camera.camera2.impl.w_2(28), 2));
                break;
            }
            case 23: {
                ArrayList menuItems = MenuRegistry.menuItems;
                App.Companion.withActivity(new WrappedCallbackFunction(new BookmarkToggleFunction(1, null), 2));
                break;
            }
            case 24: {
                if (currentPage instanceof WebPage) {
                    WebPage webPage = (WebPage) currentPage;
                    String postUrl = webPage.getPAGE_URL();
                    String workerSign = webPage.getPAGE_SIGN();
                    UrlRouter.openInApp("m:website?url=" + android.net.Uri.encode(postUrl) + "&lp=" + workerSign);
                } else {
                    App.Companion.toast(App.Companion.getString2(R.string.该页面不支持));
                }
                break;
            }
            case 25: {
                App.Companion.withActivity(new WrappedCallbackFunction(new CallbackDispatcher(9), 2));
                break;
            }
            case 27: {
                if (currentPage instanceof WebPage) {
                    WebPage webPage = (WebPage) currentPage;
                    WebKt mWeb = webPage.getMWeb();
                    if (mWeb != null) {
                        // The HTML arrives asynchronously; ConfirmCallback receives the fragment
                        // and the page to act on it.
                        mWeb.getHtml(new ConfirmCallback(frag, webPage, 2));
                    }
                } else {
                    App.Companion.toast(App.Companion.getString2(R.string.该页面不支持));
                }
                break;
            }
            case 28: {
                if (currentPage instanceof WebPage) {
                    WebPage webPage = (WebPage) currentPage;
                    WebUtils.INSTANCE.showTextSeraech(webPage.getCtx(), webPage);
                }
                break;
            }
            case 32: {
                // Opens a new page through PageFactory with a callback holding the fragment, then
                // shows the toast at once, without waiting for the page.
                PageFactory.openPage((kotlin.jvm.functions.Function1) new androidx.camera.camera2.impl.x(frag, 14));
                App.Companion.toast(App.Companion.getString2(R.string.新窗口));
                break;
            }
            case 33: {
                frag.handleBack();
                break;
            }
            case 34: {
                // Flips the setting, then reads it back to choose one of two strings for the
                // toast, followed by the label string.
                AppSettings.setFloatingWindowEnabled(!AppSettings.getFloatingWindowEnabled());
                String flag = AppSettings.getFloatingWindowEnabled()
                    ? App.Companion.getString2(R.string.开启)
                    : App.Companion.getString2(R.string.关闭);
                App.Companion.toast(flag + " " + App.Companion.getString2(R.string.悬浮视频));
                break;
            }
            case 35: {
                // Turning ad blocking off is immediate; turning it on is not done here but goes
                // through the plugin check, which receives an ActionInvoker.
                if (AppSettings.getAdBlockEnabled()) {
                    AppSettings.setAdBlockEnabled(false);
                } else {
                    ExtendUtils.checkAdFilterPlugin(new ActionInvoker(23));
                }
                break;
            }
            case 36: {
                AppSettings.setNoRecordMode(!AppSettings.getNoRecordMode());
                String noRecFlag = AppSettings.getNoRecordMode()
                    ? App.Companion.getString2(R.string.开启)
                    : App.Companion.getString2(R.string.关闭);
                App.Companion.toast(noRecFlag + " " + App.Companion.getString2(R.string.无痕模式));
                break;
            }
            case 37: {
                String pageUrl;
                // No page, or a page without a URL, gives an empty string, which later counts as
                // non-http.
                if (currentPage == null || (pageUrl = currentPage.getPAGE_URL()) == null) {
                    pageUrl = "";
                }
                boolean isPc = AppSettings.getPcMode();
                boolean newMode = !isPc;
                MultiActionLambda callback = new MultiActionLambda(pageUrl, currentPage, 15);

                // Host part of the page url, without scheme, path and port
                String domain = "";
                if (!StringUtilsKt.isNullOrEmpty(pageUrl)) {
                    domain = pageUrl;
                    if (StringsKt.contains(domain, "://", false)) {
                        String af = StringUtilsKt.substringAfter(domain, "://");
                        domain = af != null ? af : domain;
                    }
                    if (StringsKt.contains(domain, "/", false)) {
                        String bf = StringUtilsKt.substringBefore(domain, "/");
                        domain = bf != null ? bf : domain;
                    }
                    if (StringsKt.contains(domain, ":", false)) {
                        String bf = StringUtilsKt.substringBefore(domain, ":");
                        domain = bf != null ? bf : domain;
                    }
                }

                // Non-http URLs, including the empty one, flip the mode and run the callback
                // directly; the prefix test also matches https.
                if (!StringsKt.startsWith(pageUrl, "http", false)) {
                    AppSettings.setPcMode(newMode);
                    callback.invoke(pageUrl);
                } else {
                    // Switching to PC on a host without the m. prefix, or to mobile on a host with
                    // it, flips at once; the two other cases go to MobileSiteRedirect with the new
                    // mode, host, callback and URL. Leaving mobile mode on m.example.com, for
                    // example, goes to the redirect.
                    if ((!isPc && !StringsKt.startsWith(domain, "m.", false)) || (isPc && StringsKt.startsWith(domain, "m.", false))) {
                        AppSettings.setPcMode(newMode);
                        callback.invoke(pageUrl);
                    } else {
                        App.Companion.withActivity(new MobileSiteRedirect(newMode, domain, callback, pageUrl));
                    }
                }
                break;
            }
            case 38: {
                if (currentPage instanceof WebPage) {
                    WebPage webPage = (WebPage) currentPage;
                    webPage.openElementDebugMode(true);
                } else {
                    App.Companion.toast(App.Companion.getString2(R.string.该页面不支持));
                }
                break;
            }
            case 39: {
                UrlRouter.openInApp("m:".concat(App.Companion.getString2(R.string.扩展)));
                break;
            }
            case 40: {
                AppSettings.setNoPicMode(!AppSettings.getNoPicMode());
                if (currentPage != null) {
                    // The current page reloads so the new picture setting takes effect; without a
                    // page only the setting changes.
                    currentPage.onReload();
                }
                break;
            }
            case 41: {
                // Alternates night mode between 1 and 2; any other stored value, such as 0,
                // becomes 1.
                if (AppSettings.getNightMode() == 1) {
                    AppSettings.setNightMode(2);
                } else {
                    AppSettings.setNightMode(1);
                }
                break;
            }
            case 42: {
                AppSettings.setFullMode(!AppSettings.getFullMode());
                // Tabs are refreshed so the new full mode shows at once.
                frag.refreshTabs();
                break;
            }
            case 43: {
                UrlRouter.openInApp("m:e2");
                break;
            }
            case 44: {
                UrlRouter.openInApp("dia:ua");
                break;
            }
            case 45: {
                App.Companion.withActivity(new DialogRequest("", "", 0));
                break;
            }
            case 46: {
                UrlRouter.openInApp("m:about");
                break;
            }
            case 47: {
                UrlRouter.openInApp("m:userdata");
                break;
            }
            case 48: {
                UrlRouter.openInApp("m:e3help");
                break;
            }
            case 49: {
                UrlRouter.openInApp("m:e3debug");
                break;
            }
            case 50: {
                UrlRouter.openInApp("dia:script");
                break;
            }
            // Codes without a case, such as 5, 6 or 9, end here and change nothing.
            default:
                break;
        }
        return kotlin.Unit.INSTANCE;
    }
}
