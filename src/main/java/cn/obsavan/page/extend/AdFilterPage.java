/*
 * Shows the lines of one ad-filter rule file as a single-column list in a dialog page, and writes
 * them back to disk. loadParams picks the file from a single id parameter. Id 0 selects the custom
 * rule path; any other id looks up a stored AdSql record and joins its name onto the adblock
 * directory. Reading is handed to a task on a secondary thread, guarded by the loading flag. id,
 * filePath and adFile are set by loadParams and read through the getters and by saveRules, which
 * joins the current item names one per line and overwrites filePath.
 */
package cn.obsavan.page.extend;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import ad.rule.cache.AdRuleCache;
import ad.rule.cache.AdRuleStore;
import app.browser.ActionClickListener;
import app.compat.CompatFns;
import app.files.FileUtils2;
import app.task.DispatchLambda;
import cn.wellalix.widget.listview.ListItem;
import cn.obsavan.apps.App;
import cn.obsavan.apps.AppData;
import cn.obsavan.apps.item.OItem;
import cn.obsavan.apps.sql.AdSql;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.ivue.listview.ListView;

import java.util.ArrayList;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.litepal.LitePal;

public final class AdFilterPage extends HeadDialogView {
    @Nullable
    public AdRuleStore adFile;
    /**
     * loadParams sets this before queuing a read and skips queuing while it is true; nothing in
     * this class clears it except setLoading.
     */
    public boolean loading;
    @NotNull
    public final ListView listView;
    /**
     * Stays -1 until loadParams parses an id; 0 stands for the custom rule file.
     */
    public int id;
    @NotNull
    public String filePath;
    @Nullable
    public AdSql adSql;

    public AdFilterPage(Context context) {
        super(context, null);
        this.listView = new ListView(context, null);
        this.listView.setupGrid(R.layout.fv_set_ad_file_item, 1, false);
        com.chad.library.adapter.base.BaseQuickAdapter nAdapter = this.listView.getNAdapter();
        if (nAdapter != null) {
            nAdapter.setOnItemClickListener(new BookmarkAdapterListener(this, 5));
        }
        setName(App.Companion.getString2(R.string.广告过滤));
        setView(this.listView);
        showBtnFrame();
        View btn1 = getBtn1();
        ImageView imageView = (ImageView) btn1;
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(new ActionClickListener(this, 8));
        this.id = -1;
        this.filePath = "";
    }

    @Override // cn.obsavan.page.extend.HeadDialogView
    public final void loadParams(@Nullable ArrayList list) {
        // Only a one-item list is acted on; any other size leaves id, path and title unchanged,
        // and a null list throws because size() is called directly.
        if (list.size() == 1) {
            // The item's value must parse as a decimal int or Integer.parseInt throws
            // NumberFormatException; for example "0" gives id 0 and the custom file, while "7"
            // looks up AdSql row 7.
            int parseInt = Integer.parseInt(((OItem) list.get(0)).getV());
            this.id = parseInt;
            // Id 0 is the user's own rule file; other ids refer to stored subscriptions
            if (parseInt == 0) {
                String customPath = AdRuleCache.customFilePath;
                this.filePath = customPath;
                if (!this.loading) {
                    this.loading = true;
                    // The path and this page go to the background task; the loading flag keeps a
                    // second call from queuing another read.
                    App.Companion.runOnSecondaryThread(new DispatchLambda(customPath, this, 24));
                }
                setName(App.Companion.getString2(R.string.自定义标记规则));
            } else {
                AdSql adSql = LitePal.find(AdSql.class, parseInt);
                if (adSql == null) {
                    // With no record for the id, the method returns after id was already changed,
                    // leaving filePath, title and adFile at their earlier values.
                    return;
                }
                // The rule file is named after the record inside the adblock directory, so a
                // record named x maps to that directory joined with x.
                String path = CompatFns.joinPath(AppData.adblockDir, adSql.getName());
                this.filePath = path;
                if (!this.loading) {
                    this.loading = true;
                    App.Companion.runOnSecondaryThread(new DispatchLambda(path, this, 24));
                }
                setName(adSql.getName());
            }
            // Both branches reach this step, and the cached rule group for the same id is stored
            // as returned.
            this.adFile = AdRuleCache.INSTANCE.findGroup(parseInt);
        }
    }

    @Nullable
    public final AdRuleStore getAdFile() {
        return this.adFile;
    }

    @NotNull
    public final String getFilePath() {
        return this.filePath;
    }

    public final int getID() {
        return this.id;
    }

    /**
     * Builds the same text saveRules writes: each item name followed by a newline, so items a and
     * b give "a\nb\n" and an empty list gives "".
     */
    @NotNull
    public final String getListStr() {
        StringBuilder sb = new StringBuilder();
        Iterator<ListItem> it = this.listView.getList().iterator();
        while (it.hasNext()) {
            sb.append(it.next().getName());
            sb.append("\n");
        }
        return sb.toString();
    }

    @NotNull
    public final ListView getListView() {
        return this.listView;
    }

    @Nullable
    public final AdSql getSql() {
        return this.adSql;
    }

    /**
     * Replaces the file's content with the list's names, one per line with a trailing newline; an
     * empty list writes an empty file.
     */
    public final void saveRules() {
        StringBuilder sb = new StringBuilder();
        Iterator<ListItem> it = this.listView.getList().iterator();
        while (it.hasNext()) {
            sb.append(it.next().getName());
            sb.append("\n");
        }
        FileUtils2.writeFile(this.filePath, sb.toString());
    }

    public final void setAdFile(@Nullable AdRuleStore adRuleStore) {
        this.adFile = adRuleStore;
    }

    public final void setFilePath(@NotNull String filePath) {
        this.filePath = filePath;
    }

    public final void setID(int id) {
        this.id = id;
    }

    public final void setLoading(boolean loading) {
        this.loading = loading;
    }

    public final void setSql(@Nullable AdSql adSql) {
        this.adSql = adSql;
    }
}
