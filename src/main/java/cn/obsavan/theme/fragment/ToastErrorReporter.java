package cn.obsavan.theme.fragment;

import cn.obsavan.apps.utils.DialogUtils2;

import app.renroto.ScriptLogger;

/**
 * 主题报错时弹出提示。
 */
public final class ToastErrorReporter implements ScriptLogger {

    @Override
    public final void onMessage(String str) {
        DialogUtils2.showMessage("主题报错\n\n" + str);
    }

    @Override
    public final void onEvent(int i, String str, String str2, String str3) {
        // Only the three strings are passed on. The int event code is dropped.
        org.apache.commons.io.output.i_2.g(str, str2, str3);
    }

    @Override
    public final void onError(String str) {
        // Same dialog as onMessage, but with a syntax-error heading.
        DialogUtils2.showMessage("主题报错 语法有误\n\n" + str);
    }
}
