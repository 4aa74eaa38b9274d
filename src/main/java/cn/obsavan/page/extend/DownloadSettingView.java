/*
 * Builds the download settings dialog as an editable list of three rows: the current downloader,
 * the download thread count and the storage directory. Clicks on rows go to ListActionHandler mode
 * 4, and the list becomes the dialog's view under a localized title.
 */
package cn.obsavan.page.extend;

import android.content.Context;

import cn.obsavan.apps.App;
import cn.obsavan.apps.AppData;
import cn.obsavan.mbrowser.R;
import cn.nr19.u.view.list.list_ed.EdListItem;
import cn.nr19.u.view.list.list_ed.EdListView;
import kotlin.collections.CollectionsKt;
import app.settings.AppSettings;
import app.settings.SetupPrefs;
import app.ui.ListActionHandler;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class DownloadSettingView extends HeadDialogView {

    @NotNull
    public final List<String> ds;

    public DownloadSettingView(@NotNull Context context) {
        super(context, null);
        // The positions here are the stored downloader type values: 0 is the default downloader, 1
        // is IDM and 2 is ADM.
        this.ds = CollectionsKt.listOf(App.Companion.getString2(R.string.默认), "IDM", "ADM");
        EdListView edListView = new EdListView(Objects.requireNonNull(getContext()));
        com.chad.library.adapter.base.BaseQuickAdapter nAdapter = edListView.getNAdapter();
        // The click handler is attached only when the list already has an adapter; otherwise rows
        // stay unclickable.
        if (nAdapter != null) {
            nAdapter.setOnItemClickListener(new ListActionHandler(edListView, this, 4));
        }
        EdListView edListView2 = edListView;
        App.Companion companion = App.Companion;
        // The stored downloader type must be 0, 1 or 2, because it indexes ds directly and any
        // other value throws.
        edListView2.add(new EdListItem(6, companion.getString2(R.string.下载器), this.ds.get(AppSettings.getDownloaderType()), null));
        edListView2.add(new EdListItem(6, "下载线程数", String.valueOf(SetupPrefs.getSetupInt(1, "downloadThreadSize")), null));
        edListView2.add(new EdListItem(10, companion.getString2(R.string.存储位置), AppData.appDownloadDir, null));
        setView(edListView2);
        setName(companion.getString2(R.string.下载设置));
    }

    @NotNull
    public final List<String> getDs() {
        return this.ds;
    }
}
