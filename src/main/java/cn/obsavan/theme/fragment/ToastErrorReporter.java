/*
 * Shows theme script problems to the user with DialogUtils2.showMessage, using a separate prefix
 * for plain messages and for syntax errors. Structured events are ignored.
 */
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
        // Events are ignored; the three strings are only checked to be non-null.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "str");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str2, "str2");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str3, "str3");
    }

    @Override
    public final void onError(String str) {
        // Uses the same dialog as onMessage, but the prefix also says the syntax is wrong, which
        // sets parse failures apart.
        DialogUtils2.showMessage("主题报错 语法有误\n\n" + str);
    }
}
