package cn.wellalix.page.web

import cn.obsavan.apps.App
import cn.obsavan.apps.sql.KuoZhanSql
import cn.obsavan.apps.utils.DialogUtils2

/**
 * Hands the result of installing an .mkzs bundle (null, or the failure text) on to an install callback: a failure
 * is shown, then the callback hears null, since a bundle installs several extensions (kind 3, the one its caller uses).
 */
class InstallResultAdapter(val callback: (KuoZhanSql?) -> Any?, val kind: Int) : (String?) -> Any? {
    override fun invoke(result: String?): Any? {
        if (result != null) App.runOnUi { DialogUtils2.showMessage(result) }
        return callback(null)
    }
}
