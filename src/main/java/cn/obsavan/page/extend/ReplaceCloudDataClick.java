/*
 * When clicked, asks the user to confirm that the cloud data will be replaced. The card, the
 * WebDAV config and the backup page are kept so they can be bundled into the action passed to the
 * confirmation dialog.
 */
package cn.obsavan.page.extend;

import android.view.View;

import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.ConfirmOrEditAction;
import cn.obsavan.mbrowser.R;
import app.settings.WebDavConfig;

public final class ReplaceCloudDataClick implements View.OnClickListener {

    public final BackupPage.BookmarkCard source;
    public final WebDavConfig option;
    public final BackupPage target;

    public ReplaceCloudDataClick(BackupPage.BookmarkCard bookmarkCard, WebDavConfig webDavConfig, BackupPage backupPage) {
        this.source = bookmarkCard;
        this.option = webDavConfig;
        this.target = backupPage;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Built with the card, selector 8, the WebDAV config and the page, and passed to
        // ConfirmOrEditAction in the same argument slot where FvClickListener passes its
        // ActionDispatcher.
        androidx.camera.camera2.adapter.g confirmAction = new androidx.camera.camera2.adapter.g(this.source, 8, this.option, this.target);
        App.Companion companion = App.Companion;
        String okText = companion.getString2(R.string.确定);
        String cancelText = companion.getString2(R.string.取消);
        companion.withActivity(new ConfirmOrEditAction(null, "将替换云端的数据，是否继续", okText, cancelText, confirmAction, 0));
    }
}
