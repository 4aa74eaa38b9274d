package cn.obsavan.utils.pw

import android.Manifest
import android.os.Build
import permission.PermissionRequest2

/**
 * Gate for work that writes to shared storage.
 */
object Pw {
    /**
     * Runs [block] at once from API 29, where no permission is needed for it; below that, only
     * after WRITE_EXTERNAL_STORAGE has been granted.
     */
    fun requestStorage(block: () -> Any?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            block()
            return
        }
        PermissionRequest2({ granted -> if (granted) block() }, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }
}
