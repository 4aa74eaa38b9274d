/*
 * Fills an ad-filter list view with one row per rule source, or hands the filter view to a task.
 * For kind 0 it adds a row for the custom rule group 0 with a rule-count summary, then one row per
 * stored AdSql record. Each record's row shows a relative last-update time, or a status when the
 * size field marks it as updating or failed. Other kinds run AdFilterTask through the current
 * activity.
 */
package cn.obsavan.page.extend;

import ad.rule.cache.AdRuleCache;
import ad.rule.cache.AdRuleStore;
import cn.obsavan.apps.App;
import cn.obsavan.apps.sql.AdSql;
import cn.obsavan.mbrowser.R;
import cn.nr19.u.view.list.list_ed.EdListView;
import app.text.ErrorLogger;
import app.settings.AppSettings;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.litepal.LitePal;

public final class FvAdListProvider implements Function0 {
    /**
     * 0 fills the list; any other value runs AdFilterTask(owner, 1) instead.
     */
    public final int kind;
    public final AdFilterView owner;

    public FvAdListProvider(AdFilterView adFilterView, int kind) {
        this.kind = kind;
        this.owner = adFilterView;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        AdFilterView adFilterView = this.owner;
        switch (this.kind) {
            case 0: {
                EdListView edListView = adFilterView.listView;
                App.Companion companion = App.Companion;
                String title = companion.getString2(R.string.自定义标记规则);
                // A missing group counts as 0 rules, which falls to the no-records text.
                AdRuleStore findGroup = AdRuleCache.INSTANCE.findGroup(0);
                int count;
                if (findGroup != null) {
                    count = findGroup.count();
                } else {
                    count = 0;
                }
                // Row id 0 is the custom-rule row. Its text is the label plus the count when count
                // > 0 (12 gives the label then " 12"), the load-failed text when count is -2, and
                // the no-records text otherwise; its toggle follows userAdEnabled.
                edListView.add(AdFilterView.createEdItem(0L, title,
                        count > 0 ? companion.getString2(R.string.已标记规则) + " " + count
                        : count == -2 ? companion.getString2(R.string.加载失败)
                        : companion.getString2(R.string.无记录), AppSettings.userAdEnabled));
                // Every AdSql row is loaded on each call and appended after the custom-rule row.
                for (AdSql adSql : LitePal.findAll(AdSql.class)) {
                    String name = adSql.getName();
                    App.Companion companion2 = App.Companion;
                    String lastUpdate = companion2.getString2(R.string.上次更新);
                    long uptime = adSql.getUptime();
                    // seconds elapsed since the last update, shown as a relative time
                    long seconds = System.currentTimeMillis() / 1000L - uptime / 1000L;
                    String ago = "刚刚";
                    // Months count as 30 days and years as 360 (31104000 s). For example, 7200 s
                    // gives 2 hours and 7776000 s gives 3 months. A negative difference, from an
                    // uptime in the future, enters the block but matches no branch, so it stays at
                    // the just-now text.
                    if (seconds >= 60L || seconds < 0L) {
                        if (seconds >= 60L && seconds < 3600L) {
                            ago = ErrorLogger.surround(seconds / 60L, "", "分钟前");
                        } else if (seconds >= 3600L && seconds < 86400L) {
                            ago = ErrorLogger.surround(seconds / 3600L, "", "小时前");
                        } else if (seconds >= 86400L && seconds < 2592000L) {
                            ago = ErrorLogger.surround(seconds / 3600L / 24L, "", "天前");
                        } else if (seconds >= 2592000L && seconds < 31104000L) {
                            ago = ErrorLogger.surround(seconds / 3600L / 24L / 30L, "", "个月前");
                        } else if (seconds >= 31104000L) {
                            ago = ErrorLogger.surround(seconds / 3600L / 24L / 30L / 12L, "", "年前");
                        }
                    }
                    String desc = ErrorLogger.concat(lastUpdate, "：", ago);
                    // Size -1 marks updating and -2 marks failed; both replace the time text and
                    // leave the name without a count.
                    if (adSql.getSize() == -1) {
                        desc = companion2.getString2(R.string.更新中2);
                    } else if (adSql.getSize() == -2) {
                        desc = companion2.getString2(R.string.加载失败);
                    } else {
                        System.currentTimeMillis();
                        String customFilePath = AdRuleCache.customFilePath;
                        AdRuleStore group = AdRuleCache.INSTANCE.findGroup((int) adSql.getId());
                        // The live group count is preferred over the stored size; with no loaded
                        // group and size 500, name "X" becomes "X (500)".
                        name = name + " (" + (group != null ? group.count() : adSql.getSize()) + ")";
                    }
                    // The enabled flag is the inverse of the stored stop flag.
                    edListView.add(AdFilterView.createEdItem(adSql.getId(), name, desc, !adSql.getStop()));
                }
                break;
            }
            default:
                App.Companion.withActivity(new AdFilterTask(adFilterView, 1));
                break;
        }
        return Unit.INSTANCE;
    }
}
