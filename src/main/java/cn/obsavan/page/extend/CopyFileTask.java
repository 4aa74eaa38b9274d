package cn.obsavan.page.extend;

import java.io.File;

import app.list.DataItem;
import cn.obsavan.toolutils.utils.DialogUtils;
import cn.nr19.browser.core.download.DownloadFiles;

import functions.Action;
import kotlin.Unit;

public final class CopyFileTask implements Action {
    public final OfflinePage page;
    public final int position;
    public final String targetPath;
    public CopyFileTask(OfflinePage page, int position, String targetPath) {
        this.page = page;
        this.position = position;
        this.targetPath = targetPath;
    }
    @Override
    public final Object invoke() {
        DataItem item = page.listView.getItem(position);
        item.getClass();
        String sourcePath = item.getString("url");
        // publishFile gets targetPath as a File and the item's url as its name. If it returns null,
        // the alert shows the source path instead.
        String copiedPath = DownloadFiles.INSTANCE.publishFile(new File(targetPath), sourcePath);

        DialogUtils.showAlert("已复制到 ".concat(copiedPath != null ? copiedPath : sourcePath));
        return Unit.INSTANCE;
    }
}
