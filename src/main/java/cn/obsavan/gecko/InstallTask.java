/*
 * A Runnable that runs one static job picked by kind. Kind 0 runs 火狐扩展安装.runBackgroundPrepatch, 1
 * runs InstallPromptDelegate.clearIcon, 2 runs 火狐扩展安装弹窗.runStartDownload, and any other kind runs
 * 内核配置Kt.主界面就绪后预热火狐.
 */
package cn.obsavan.gecko;

import cn.obsavan.ativitity.MainActivity;
import cn.obsavan.page.compose.火狐扩展安装弹窗;

public final class InstallTask implements Runnable {
    public final int $kind;

    public InstallTask(int i) {
        this.$kind = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.$kind) {
            case 0:
                火狐扩展安装.runBackgroundPrepatch();
                break;
            case 1:
                InstallPromptDelegate.clearIcon();
                break;
            case 2:
                火狐扩展安装弹窗.runStartDownload();
                break;
            default:
                int i = MainActivity.initialIndex;
                内核配置Kt.主界面就绪后预热火狐();
                break;
        }
    }
}
