/*
 * A one-argument callback that switches on kind and casts target to a different owner type for
 * each kind, so target must match the kind or the cast throws. Kind 0 calls select(-1) on a code
 * format list, and kind 1 refreshes a help list. Kind 2 packs an extension as a .mkz file and
 * shares it. Kind 3 loads a url into a script edit page. Kind 4 adds an ad rule subscription, and
 * kind 5 adds a rule url to an ad filter page. Any other kind calls applyFormat(-1) on a
 * CodeFormatView.
 */
package cn.obsavan.page.extend;

import ad.rule.cache.AdRuleCache;
import ad.rule.cache.AdRuleStore;
import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.App;
import cn.obsavan.apps.luyou.net.NetRequestUtils;
import cn.obsavan.apps.sql.AdSql;
import cn.obsavan.apps.sql.KuoZhanSql;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.apps.utils.ExtendUtils;
import cn.obsavan.mbrowser.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;
import app.registry.PageLoadCallback;
import app.files.CommonUtils;
import app.files.UrlUtils;

import java.io.File;

import org.litepal.LitePal;

public final class FvActionHandler implements functions.ValueCallback2 {
    public final int kind;
    public final Object target;

    public FvActionHandler(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                cn.wellalix.widget.CodeFormat.CodeFormatListView closeClick = (cn.wellalix.widget.CodeFormat.CodeFormatListView) this.target;
                closeClick.select(-1);
                return Unit.INSTANCE;
            case 1:
                HelpPanel.HelpListView helpListView = (HelpPanel.HelpListView) this.target;
                helpListView.getAdapater().notifyDataSetChanged();
                return Unit.INSTANCE;
            case 2:
                ListItem listItem = (ListItem) this.target;
                // The argument is the chosen option index: index 0 becomes true for
                // packExtension's last argument, and any other index becomes false.
                int intValue = ((Integer) obj).intValue();
                long id = listItem.getId();
                boolean firstChoice = intValue == 0;
                try {
                    // The extension is looked up again by the row's id because it may have been
                    // uninstalled since the list was shown; a null result shows a message.
                    KuoZhanSql kuoZhanSql = LitePal.find(KuoZhanSql.class, id);
                    if (kuoZhanSql == null) {
                        DialogUtils2.showMessage("分享失败，扩展或已被卸载");
                    } else {
                        File packExtension = ExtendUtils.packExtension(kuoZhanSql, kuoZhanSql.getName() + ".mkz", null, firstChoice);
                        // The file is shared only if packing produced it; if the file is missing,
                        // nothing is shown.
                        if (packExtension.exists()) {
                            CommonUtils.shareFile(App.Companion.getInstance().getActivity(), packExtension, "");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogUtils2.showMessage("生成分享文件失败 " + e);
                }
                return Unit.INSTANCE;
            case 3:
                ScriptEditPage scriptEditPage = (ScriptEditPage) this.target;
                String url = (String) obj;
                // An empty url is ignored silently.
                if (url.length() > 0) {
                    NetRequestUtils.INSTANCE.loadUrl(url, new PageLoadCallback(scriptEditPage));
                }
                return Unit.INSTANCE;
            case 4:
                AdFilterView adFilterView = (AdFilterView) this.target;
                String input = (String) obj;
                // Empty input gets a toast. Non-empty input is first resolved to a url and must
                // then pass isUrl before anything is stored.
                if (input.length() == 0) {
                    App.Companion companion = App.Companion;
                    companion.toast(companion.getString2(R.string.值不可为空));
                } else {
                    String resolveUrl = UrlUtils.resolveUrl(input, null);
                    if (!UrlUtils.isUrl(resolveUrl)) {
                        App.Companion companion2 = App.Companion;
                        companion2.toast(companion2.getString2(R.string.地址无效));
                    } else {
                        // The record stores the trimmed url, is named by the url's last path
                        // segment or "未命名", and gets size -1. It is saved before refreshList so
                        // the new row appears, and only then are its rules updated, with
                        // RefreshAction mode 0 run afterwards.
                        AdSql adSql = new AdSql();
                        adSql.setUpurl(StringsKt.trim(resolveUrl).toString());
                        String lastPathSegment = UrlUtils.getLastPathSegment(resolveUrl);
                        if (lastPathSegment == null) {
                            lastPathSegment = "未命名";
                        }
                        adSql.setName(lastPathSegment);
                        adSql.setSize(-1);
                        adSql.save();
                        adFilterView.refreshList();
                        AdRuleCache.INSTANCE.updateRules(adSql, new RefreshAction(adFilterView, 0));
                    }
                }
                return Unit.INSTANCE;
            case 5:
                AdFilterPage adFilterPage = (AdFilterPage) this.target;
                String url2 = (String) obj;
                if (url2.length() > 0) {
                    // The row is added before saveRules so the saved rules include it; the adFile
                    // refresh runs only when an AdRuleStore is attached.
                    adFilterPage.listView.addItem(new ListItem(url2));
                    adFilterPage.saveRules();
                    AdRuleStore adRuleStore = adFilterPage.adFile;
                    if (adRuleStore != null) {
                        adRuleStore.refresh(url2);
                    }
                }
                return Unit.INSTANCE;
            default:
                CodeFormatView codeFormatView = (CodeFormatView) this.target;
                codeFormatView.applyFormat(-1);
                return Unit.INSTANCE;
        }
    }
}
