/*
 * Receives an extension record, fills in its update address from the remoteBase setting when asked
 * and when none is stored, and reports an action label with the record id. Types 轻站 and 工具 get one
 * label string, and every other type gets the other.
 */
package cn.obsavan.page.extend;

import app.settings.SetupPrefs;
import cn.obsavan.apps.App;
import cn.obsavan.apps.sql.KuoZhanSql;
import cn.obsavan.mbrowser.R;
import functions.BiFunction;
import functions.ValueCallback2;
import kotlin.Unit;
import kotlin.text.StringsKt;

public final class ExtendOpenAction implements ValueCallback2 {
    public final boolean fetchRemote;
    public final String type;
    public final BiFunction callback;

    public ExtendOpenAction(String type, boolean fetchRemote, BiFunction callback) {
        this.fetchRemote = fetchRemote;
        this.type = type;
        this.callback = callback;
    }

    @Override // functions.ValueCallback2
    public final Object invoke(Object obj) {
        KuoZhanSql sql = (KuoZhanSql) obj;
        // A null record does nothing, and the callback is not called.
        if (sql != null) {
            // Fill in the update address from the configured remote base when the extension has none yet
            if (this.fetchRemote && StringsKt.isBlank(sql.getUpUrl()) && !StringsKt.isBlank(sql.getSign())) {
                String sign = sql.getSign();
                String setupString = SetupPrefs.getSetupString("remoteBase", "http://remote.example");
                sql.setUpUrl(StringsKt.trimEnd(setupString, '/') + "/v1/ext/" + StringsKt.trim(sign).toString());
                sql.save();
            }
            String label;
            if (this.type.equals("轻站") || this.type.equals("工具")) {
                label = App.Companion.getString2(R.string.打开);
            } else {
                label = App.Companion.getString2(R.string.编辑);
            }
            long sid = sql.getId();
            // The long id is cast to int for the callback, so values beyond int range wrap.
            this.callback.invoke(label, Integer.valueOf((int) sid));
        }
        return Unit.INSTANCE;
    }
}
