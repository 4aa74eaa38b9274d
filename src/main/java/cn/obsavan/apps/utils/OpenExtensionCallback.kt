package cn.obsavan.apps.utils

import app.action2.UrlRouter
import cn.obsavan.apps.sql.KuoZhanSql

/**
 * Kind 0: the answer to "installed, open it now?". Choice 0 opens the installed extension
 * ("qm:<id>"); any other choice does nothing.
 */
class OpenExtensionCallback(val sql: KuoZhanSql, val kind: Int) : (Any?) -> Any? {
    override fun invoke(which: Any?): Any? {
        if (which as Int == 0) {
            UrlRouter.openLink("qm:" + sql.id, "", false, false, false, false, 0)
        }
        return Unit
    }
}
