/*
 * Function0 whose fixed id selects one no-argument action or value factory. The actions are
 * syncing bookmarks over WebDav from a stored config list, stepping back in or reopening the
 * current web tab, rebuilding ad rule groups, and tearing down the floating player. The factories
 * return a fresh regex, collection, ktor cache storage, current time or WeekDay serializer. The id
 * is set once, so an instance does the same thing on every call. The actions work through shared
 * singletons such as App.Companion, FloatPlayerManager and AdRuleCache rather than state of their
 * own.
 */
package app.task;

import android.view.ViewGroup;
import android.widget.FrameLayout;


import app.action2.UrlRouter;
import kotlinx.serialization.internal.EnumSerializer;
import app.files.WebDavBookmarkSync;
import app.fragment2.BaseTabFragment;
import app.player.PlayerControlView;
import app.player.PlayerView;
import app.settings.AppSettings;
import app.settings.WebDavConfig;

import cn.wellalix.page.web.WebPage;
import cn.obsavan.apps.App;
import cn.obsavan.apps.AppData;
import cn.obsavan.apps.sql.AdSql;
import cn.obsavan.apps.utils.FloatPlayerManager;
import cn.obsavan.page.web.fanyi.BingFanyi;
import cn.obsavan.theme.app.Page;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.GsonUtils;

import io.ktor.util.date.WeekDay;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.TimeZone;

import kotlin.Unit;
import kotlin.text.Regex;

import org.litepal.LitePal;

import ad.rule.cache.AdRuleCache;
import ad.rule.cache.AdRuleStore;
import kotlin.text.StringsKt;

/**
 * The id picks a no-argument action. Ids with no branch of their own return Unit.
 */
public final class ActionDispatcher implements kotlin.jvm.functions.Function0 {
    public final int id;

    public ActionDispatcher(int id) {
        this.id = id;
    }

    @Override
    public final Object invoke() {
        switch (id) {
            case 0: {
                // If the file holding the config list does not exist, nothing is synced and Unit
                // is returned.
                File webdavFile = new File(AppData.bookmarksFilePath);
                if (webdavFile.exists()) {
                    String json = FileIOUtils.readFile2String(webdavFile, null);
                    try {
                        // Gson parses a JSON array of WebDavConfig. A parse error is caught below,
                        // printed and logged instead of propagating.
                        Object configs = GsonUtils.fromJson(json, GsonUtils.getListType(WebDavConfig.class));
                        for (WebDavConfig config : (Iterable<WebDavConfig>) configs) {
                            // Only configs with syncEnabled are synced, in list order. An
                            // exception thrown by one sync() ends the loop, so the configs after
                            // it are skipped.
                            if (config.syncEnabled) {
                                new WebDavBookmarkSync(config).sync();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The log entry pairs a fixed message with the exception's text.
                        Object[] args = new Object[]{"书签同步，读取映射规则失败", e.toString()};
                        App.Companion.log(args);
                    }
                }
                return Unit.INSTANCE;
            }
            case 7: {
                // When there is no web tab, this does nothing.
                BaseTabFragment fragment = App.Companion.getInstance().getWebPage();
                if (fragment != null) {
                    fragment.onBack();
                }
                return Unit.INSTANCE;
            }
            case 8: {
                AdRuleCache cacheName = AdRuleCache.INSTANCE;
                // Group 0 is always added first, then one group per AdSql row keyed by the row id
                // cast to int. With rows of ids 3 and 5, the groups added are 0, 3 and 5, in that
                // order.
                AdRuleCache.addGroup(new AdRuleStore(0));
                for (AdSql v : LitePal.findAll(AdSql.class)) {
                    AdRuleCache.addGroup(new AdRuleStore((int) v.getId()));
                }
                return Unit.INSTANCE;
            }
            case 9: return Unit.INSTANCE; // the empty end callback WebPage.putScript passes to WebUtils.putScript
            case 10: {
                // Each step checks for null, so with no floating player this only clears what
                // exists and still dismisses the window.
                PlayerView playerView = FloatPlayerManager.floatController;
                if (playerView != null) {
                    PlayerControlView controller = playerView.getController();
                    if (controller != null) {
                        controller.setWindowSizeChangeListener(null);
                    }
                }
                ViewGroup container = FloatPlayerManager.floatContainer;
                if (container != null) {
                    container.removeAllViews();
                }
                FrameLayout frame = FloatPlayerManager.floatContainer;
                // Clearing the static references makes later callers see no floating player.
                FloatPlayerManager.floatController = null;
                FloatPlayerManager.floatVideoView = null;
                FloatPlayerManager.dismissFloatWindow();
                return Unit.INSTANCE;
            }
            case 11: {
                // Reopens the web tab's current page if it is a WebPage. Any other page type, or
                // no web tab, gives an empty target.
                App.Companion companion = App.Companion;
                BaseTabFragment fragment = companion.getInstance().getWebPage();
                Page current;
                if (fragment != null) {
                    current = fragment.getCurrentPage();
                } else {
                    current = null;
                }
                WebPage page;
                if (current instanceof WebPage) {
                    page = (WebPage) current;
                } else {
                    page = null;
                }
                String url;
                String target;
                // The page's URL is preferred. If it is absent or empty after trim, PAGE_URL is
                // used. Otherwise the target is empty.
                if (page != null && (url = page.getUrl()) != null) {
                    target = StringsKt.trim(url).toString();
                } else {
                    target = null;
                }
                // Example: getUrl returns "" and PAGE_URL is " about:blank ". The trimmed fallback
                // is "about:blank", so only the toast below is shown.
                if (target == null) {
                    target = "";
                }
                if (target.length() == 0) {
                    String pageUrl = null;
                    if (page != null) {
                        String rawPageUrl = page.getPAGE_URL();
                        if (rawPageUrl != null) {
                            pageUrl = StringsKt.trim(rawPageUrl).toString();
                        }
                    }
                    target = pageUrl != null ? pageUrl : "";
                }
                // Empty targets, "about:blank" and targets matched by startsWith against
                // "m:", "dia:" or ":" are not reopened. Only a toast reflecting noRecordMode is
                // shown.
                if (target.length() == 0 || target.equals("about:blank") || StringsKt.startsWith(target, "m:", false)
                        || StringsKt.startsWith(target, "dia:", false) || StringsKt.startsWith(target, ":", false)) {
                    companion.toast(AppSettings.getNoRecordMode()
                            ? "无痕已开：请新开页面后生效（火狐内核）"
                            : "无痕已关：请新开页面后生效（火狐内核）");
                    return Unit.INSTANCE;
                }
                // Only targets that passed the checks above reach openLink.
                UrlRouter.openLink(target, "", true, false, false, false, 56);
                return Unit.INSTANCE;
            }
            // Each call builds a new Regex matching "@" and one or more hex digits, such as
            // "@1aF".
            case 12: return new Regex("@[0-9a-fA-F]+");
            case 13: {
                App.Companion.toastRes(cn.obsavan.mbrowser.R.string.已提交谢谢反馈);
                return Unit.INSTANCE;
            }
            case 14: return Unit.INSTANCE; // kind 14: nothing constructs it; BingFanyi.a() isn't in the tree
            case 16: return Unit.INSTANCE;
            case 17: {
                // Each call returns a new instance, so callers never share the same storage
                // object.
                return new io.ktor.client.plugins.cache.storage.UnlimitedStorage();
            }
            case 18: {
                TimeZone timeZone = TimeZone.getTimeZone("GMT");
                // The result is UTC epoch milliseconds, boxed to Long by the Object return.
                return System.currentTimeMillis();
            }
            case 19: {
                // Each call returns a new empty map. LinkedHashMap keeps insertion order.
                return new LinkedHashMap<>();
            }
            case 20: {
                return new ArrayList<>();
            }
            case 21: {
                // The serializer is named by WeekDay's full class name, and values() gives the
                // constants in declaration order.
                WeekDay[] days = WeekDay.values();
                return new EnumSerializer<>("io.ktor.util.date.WeekDay", days);
            }
            default: return Unit.INSTANCE;
        }
    }
}
