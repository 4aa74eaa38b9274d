/*
 * A Runnable holding one string. Kind 0 passes it to openOptionsPageInTab on a new
 * TabEventDelegate, and any other kind passes it to 火狐扩展安装弹窗.INSTANCE.failAt.
 */
package cn.obsavan.gecko;

import cn.obsavan.page.compose.火狐扩展安装弹窗;

public final class StringTask implements Runnable {
    public final int $kind;
    public final String $url;

    public StringTask(String str, int i) {
        this.$kind = i;
        this.$url = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.$kind) {
            case 0:
                // A fresh TabEventDelegate is created on each run; none is kept between runs.
                new TabEventDelegate().openOptionsPageInTab(this.$url);
                break;
            default:
                火狐扩展安装弹窗.INSTANCE.failAt(this.$url);
                break;
        }
    }
}
