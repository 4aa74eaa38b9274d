/*
 * Two callback bodies share this Function1, and the type field picks between them. Type 0 takes a
 * menu choice index and switches ad blocking on or off. Any other type takes a KuoZhanSql record,
 * shows a success message for it or a generic toast when it is null, and then reports true to the
 * callback. Switching on loads or creates the single admin-signed type 4 record, enables and saves
 * it, and only then sets the global settings flags.
 */
package cn.obsavan.apps.utils;

import cn.wellalix.page.web.WrappedCallbackFunction;
import cn.obsavan.apps.App;
import cn.obsavan.apps.sql.KuoZhanSql;
import cn.obsavan.mbrowser.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.litepal.LitePal;

import app.settings.AppSettings;
import app.ui.CallbackDispatcher;

public final class AdBlockToggle implements Function1 {
    public final int type;
    public final Function1 callback;

    public AdBlockToggle(Function1 callback, int type) {
        this.type = type;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object value) {
        switch (type) {
            case 0:
                {
                    // 0 turns ad blocking on, any other choice turns it off
                    int choice = (Integer) value;
                    Function1 callback = this.callback;
                    if (choice == 0) {
                        // The lookup uses the fixed author and sign, so repeated toggles reuse one
                        // row instead of inserting a duplicate; a new record is built only when
                        // none matches.
                        KuoZhanSql sql = LitePal.where("type=4 and author=? and sign=?",
                                "admin", "ADBLOCKZZIIOOADBLOCK").findFirst(KuoZhanSql.class);
                        if (sql == null) {
                            sql = new KuoZhanSql();
                            sql.setName(App.Companion.getString2(R.string.广告过滤));
                            sql.setSign("ADBLOCKZZIIOOADBLOCK");
                            sql.setAuthor("admin");
                            sql.setAzTime(System.currentTimeMillis());
                            sql.setType(4);
                            sql.setImg("img:lanjieguanggao");
                        }
                        // Enabling and saving happen for both a found and a newly built record, so
                        // a row that was disabled earlier is switched back on.
                        sql.setEnable(true);
                        sql.save();
                        AppSettings.noAdMode = true;
                        AppSettings.setAdBlockEnabled(true);
                        String[] names = new String[0];
                        App.Companion app = App.Companion;
                        app.withActivity(new CallbackDispatcher(names, 7));
                        app.runOnSecondaryThread(new androidx.compose.foundation.text.a_2(4));
                        // On the enable path the caller's callback is not invoked here; it is
                        // wrapped and passed on to withActivity, while the disable path reports
                        // false directly.
                        androidx.compose.animation.core.h onDone = new androidx.compose.animation.core.h(callback::invoke, 2);
                        app.withActivity(new WrappedCallbackFunction(onDone, 2));
                    } else {
                        AppSettings.setAdBlockEnabled(false);
                        callback.invoke(Boolean.FALSE);
                    }
                    return Unit.INSTANCE;
                }
            default:
                {
                    KuoZhanSql sql = (KuoZhanSql) value;
                    if (sql != null) {
                        ExtendUtils.showInstallSuccess(sql);
                    } else {
                        App.Companion app = App.Companion;
                        app.toast(app.getString2(R.string.安装) + " "
                                + app.getString2(R.string.完毕));
                    }
                    Function1 callback = this.callback;
                    // In this branch a null callback is allowed and is simply skipped.
                    if (callback != null) {
                        callback.invoke(Boolean.TRUE);
                    }
                    return Unit.INSTANCE;
                }
        }
    }
}
