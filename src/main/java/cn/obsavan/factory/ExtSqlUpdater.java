/*
 * Fixes up one stored extension row per call. It logs the row and moves it to the captured
 * position unless that is -1. It fills a blank update URL from the remote base and the row's sign.
 * For two fixed sign values it instead sets a fixed message and clears the update URL. Each call
 * ends by saving the row.
 */
package cn.obsavan.factory;

import cn.obsavan.apps.App;
import cn.obsavan.apps.sql.KuoZhanSql;

import kotlin.Unit;
import kotlin.text.StringsKt;

import functions.ValueCallback2;

public final class ExtSqlUpdater implements ValueCallback2<Object, Unit> {
    public final int position;

    public ExtSqlUpdater(int i, VersionFactory versionFactory) {
        this.position = i;
    }

    @Override
    public final Unit invoke(Object obj) {
        // The log array holds a tag followed by the row's position, id and name.
        Object[] logArgs = new Object[4];
        logArgs[0] = "setposition";
        KuoZhanSql kuoZhanSql = (KuoZhanSql) obj;
        kuoZhanSql.getClass();

        App.Companion companion = App.Companion;
        logArgs[1] = kuoZhanSql.getPosition();
        logArgs[2] = kuoZhanSql.getId();
        logArgs[3] = kuoZhanSql.getName();
        companion.getClass();
        App.Companion.log(logArgs);
        int i = this.position;
        // -1 means keep the stored position, and an equal position is not rewritten.
        if (i != -1 && i != kuoZhanSql.getPosition()) {
            kuoZhanSql.setPosition(i);
        }
        // Only rows with a sign and no update URL get one derived, so sign abc gives
        // remoteBase/v1/ext/abc; the two fixed signs are left for the step below.
        if (!StringsKt.isBlank(kuoZhanSql.getSign()) && StringsKt.isBlank(kuoZhanSql.getUpUrl())) {
            String sign = kuoZhanSql.getSign();
            if (sign != null && !StringsKt.isBlank(sign) && (sign.equals("93b8c5ebdce8cd94fc47f2b9b84c5620") || sign.equals("93b8c5ebce8cd94fc47f2b9b84c5620"))) {
                ;
            } else {
                kuoZhanSql.setUpUrl(VersionFactory.getRemoteBase() + "/v1/ext/" + kuoZhanSql.getSign());
            }
        }
        String sign2 = kuoZhanSql.getSign();
        // Rows with either fixed sign always end with the fixed message and an empty update URL,
        // whatever they held before.
        if (sign2 != null && !StringsKt.isBlank(sign2) && (sign2.equals("93b8c5ebdce8cd94fc47f2b9b84c5620") || sign2.equals("93b8c5ebce8cd94fc47f2b9b84c5620"))) {
            kuoZhanSql.setMsg("系统默认搜索，由软件维护，不可编辑或删除。可自行添加其他搜索引擎，并拖到列表最前作为默认。");
            kuoZhanSql.setUpUrl("");
        }
        kuoZhanSql.save();
        return Unit.INSTANCE;
    }
}
