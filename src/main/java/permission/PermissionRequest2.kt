package permission

import com.blankj.utilcode.util.PermissionUtils

/**
 * Asks for the given runtime permissions as soon as it is made and tells [callback] whether all of
 * them were granted.
 */
class PermissionRequest2(val callback: (Boolean) -> Any?, vararg val permissions: String) {
    init {
        PermissionUtils.permission(*permissions)
            .callback(PermissionUtils.SingleCallback { isAllGranted, _, _, _ -> callback(isAllGranted) })
            .request()
    }
}
