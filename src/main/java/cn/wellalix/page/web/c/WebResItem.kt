/*
 * One logged web request, with its URL, file type and matched ad rule, printed as JSON by
 * toString.
 */
package cn.wellalix.page.web.c

import cn.obsavan.apps.luyou.ad.AdReg
import com.blankj.utilcode.util.GsonUtils

class WebResItem {
    var adReg:AdReg? = null
    var url = ""
    var fileType = ""

    override fun toString(): String {
        return GsonUtils.toJson(this)
    }
}
