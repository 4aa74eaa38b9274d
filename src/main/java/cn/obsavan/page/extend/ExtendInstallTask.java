/*
 * Records an extension in the local database by its sign, then reports back through the callback.
 * When the sign is not blank, it finds the first stored record with that sign and writes only if
 * none exists or the existing one has type 100. Blank optional text fields leave stored values as
 * they are. The callback always gets the same string resource and null, whether or not anything
 * was saved.
 */
package cn.obsavan.page.extend;

import app.settings.SetupPrefs;
import cn.obsavan.apps.App;
import cn.obsavan.apps.sql.KuoZhanSql;
import cn.obsavan.mbrowser.R;
import functions.Action;
import functions.BiFunction;
import kotlin.Unit;
import kotlin.text.StringsKt;

import org.litepal.LitePal;

public final class ExtendInstallTask implements Action {
    public final String sign;
    public final String name;
    public final int version;
    public final String img;
    public final String msg;
    public final boolean fetchRemote;
    public final BiFunction callback;

    public ExtendInstallTask(String sign, String name, int version, String img, String msg, boolean fetchRemote, BiFunction callback) {
        this.sign = sign;
        this.name = name;
        this.version = version;
        this.img = img;
        this.msg = msg;
        this.fetchRemote = fetchRemote;
        this.callback = callback;
    }

    @Override // functions.Action
    public final Object invoke() {
        String sign = this.sign;
        // A blank sign skips the database entirely but still reaches the callback below.
        if (!StringsKt.isBlank(sign)) {
            KuoZhanSql sql = LitePal.where("sign=?", sign).findFirst(KuoZhanSql.class);
            // Only a missing record or one of type 100 is written
            if (sql == null || sql.getType() == 100) {
                if (sql == null) {
                    sql = new KuoZhanSql();
                }
                sql.setSign(sign);
                String name = this.name;
                if (!StringsKt.isBlank(name)) {
                    sql.setName(name);
                }
                sql.setType(100);
                sql.setVersion(this.version);
                String img = this.img;
                if (!StringsKt.isBlank(img)) {
                    sql.setImg(img);
                }
                String msg = this.msg;
                if (!StringsKt.isBlank(msg)) {
                    sql.setMsg(msg);
                }
                if (this.fetchRemote) {
                    String setupString = SetupPrefs.getSetupString("remoteBase", "http://remote.example");
                    // The update address is the remoteBase setting with trailing slashes removed,
                    // then /v1/ext/ and the trimmed sign; a base ending in / with sign " ab "
                    // gives base/v1/ext/ab.
                    sql.setUpUrl(StringsKt.trimEnd(setupString, '/') + "/v1/ext/" + StringsKt.trim(sign).toString());
                }
                // Install time is set only once, so an existing record keeps its first value and
                // its place in lists sorted by azTime.
                if (sql.getAzTime() == 0L) {
                    sql.setAzTime(System.currentTimeMillis());
                }
                sql.save();
            }
        }
        String string2 = App.Companion.getString2(R.string.已装);
        this.callback.invoke(string2, null);
        return Unit.INSTANCE;
    }
}
