/*
 * Runnable whose kind picks one of two deferred jobs on a captured target and string. Kind 0
 * closes the ExtensionPopupState with 关闭(false) and then opens the string through
 * UrlRouter.openInApp. Any other kind hands the string and the Action target to
 * 火狐扩展安装弹窗.succeedAt.
 */
package cn.obsavan.page.compose;

import java.util.HashMap;

import app.action2.UrlRouter;

import functions.Action;

public final class DelayedTask2 implements Runnable {
    public final int kind;
    public final Object target;
    public final String text;

    public DelayedTask2(Object obj, String obj2, int i) {
        this.kind = i;
        this.target = obj;
        this.text = obj2;
    }

    @Override
    public final void run() {
        int i = this.kind;
        String str = this.text;
        Object obj = this.target;
        switch (i) {
            case 0:
                ((ExtensionPopupState) obj).关闭(false);
                HashMap<String, Boolean> states = UrlRouter.tempFiles;
                UrlRouter.openInApp(str);
                break;
            default:
                火狐扩展安装弹窗.succeedAt(str, (Action) obj);
                break;
        }
    }
}
