/*
 * Routes a two-string action (a type marker and its data) to ExtendUtils, forwarding the stored
 * enable flag and result callback.
 */
package cn.obsavan.apps.utils;

import cn.obsavan.apps.sql.KuoZhanSql;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/** Dispatches an extension action by its type marker. */
public final class ExtendActionListener implements Function2<String, String, Unit> {
    public final boolean enableFlag;
    public final Function1<? super KuoZhanSql, ?> onResult;
    public final String extendKey;

    public ExtendActionListener(String extendKey, Function1<? super KuoZhanSql, ?> onResult, boolean enableFlag) {
        this.enableFlag = enableFlag;
        this.onResult = onResult;
        this.extendKey = extendKey;
    }

    @Override
    public Unit invoke(String type, String data) {
        // The data string is only used for the two known markers.
        boolean isInstall = type.equals("фΦ");
        boolean enableFlag = this.enableFlag;
        Function1<? super KuoZhanSql, ?> onResult = this.onResult;
        if (isInstall) {
            // The first marker installs the incoming data as a type-1 extension.
            ExtendUtils.installByType(1, data, enableFlag, onResult);
        } else if (type.equals("υф")) {
            ExtendUtils.installSearchEngine(data, onResult);
        } else {
            // For any other marker the data is ignored and the key given at construction is
            // installed instead.
            String key = this.extendKey;
            ExtendUtils.installByType(1, key, enableFlag, onResult);
        }
        return Unit.INSTANCE;
    }
}
