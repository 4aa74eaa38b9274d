/*
 * Shared no-argument callback that toasts the success string after a login check.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.mbrowser.R
import com.blankj.utilcode.util.StringUtils

internal val showSuccessToast: () -> Unit = {
    DiaUtils.showToast(StringUtils.getString(R.string.成功))
}
