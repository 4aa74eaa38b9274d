/*
 * Fixes up stored extension rows in one of two modes, chosen by the constructor used. The String
 * form fills a blank update URL with that string. The File form fills a blank update URL from the
 * remote base and the row's sign, then deletes the file. Rows are saved only when their URL
 * changed.
 */
package cn.obsavan.factory;

import cn.obsavan.apps.sql.KuoZhanSql;

import java.io.File;

import kotlin.Unit;
import kotlin.text.StringsKt;

import functions.ValueCallback2;

public final class UpUrlUpdater implements ValueCallback2<Object, Unit> {

    /**
     * 0 for a String payload and 1 for a File payload; invoke casts payload according to this
     * value.
     */
    public final int mode;

    public final Object payload;

    public UpUrlUpdater(String str) {
        this.mode = 0;
        this.payload = str;
    }

    public UpUrlUpdater(VersionFactory versionFactory, File file) {
        this.mode = 1;
        this.payload = file;
    }

    @Override
    public final Unit invoke(Object obj) {
        switch (this.mode) {
            case 0:
                String str = (String) this.payload;
                KuoZhanSql kuoZhanSql = (KuoZhanSql) obj;
                kuoZhanSql.getClass();
                if (StringsKt.isBlank(kuoZhanSql.getUpUrl())) {
                    kuoZhanSql.setUpUrl(str);
                    kuoZhanSql.save();
                }
                return Unit.INSTANCE;
            default:
                File file = (File) this.payload;
                KuoZhanSql kuoZhanSql2 = (KuoZhanSql) obj;
                kuoZhanSql2.getClass();
                // A row with a blank sign or an existing URL is left untouched, yet the file below
                // is still deleted.
                if (!StringsKt.isBlank(kuoZhanSql2.getSign()) && StringsKt.isBlank(kuoZhanSql2.getUpUrl())) {
                    kuoZhanSql2.setUpUrl(VersionFactory.getRemoteBase() + "/v1/ext/" + kuoZhanSql2.getSign());
                    kuoZhanSql2.save();
                }
                file.delete();
                return Unit.INSTANCE;
        }
    }
}
