/*
 * Starts a download for entered text that is non-empty and contains a dot, named by its last path
 * segment; otherwise it only shows an invalid-address toast.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.obsavan.page.web.WebUtils
import com.blankj.utilcode.util.StringUtils
import app.files.UrlUtils

object AddDownloadUrlInput: (String) -> Unit {

    override fun invoke(t: String) {
        if (!StringUtils.isEmpty(t) && t.contains(".")) {
            WebUtils.download(UrlUtils.getLastPathSegment(t), t)
        } else App.toast(App.getString(R.string.地址无效))
    }

}
