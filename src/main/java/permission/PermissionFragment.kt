package permission

import android.content.pm.PackageManager
import androidx.fragment.app.Fragment

/**
 * Headless fragment that asks for runtime permissions and tells [callback] whether every one of
 * them was granted.
 */
class PermissionFragment : Fragment() {
    var callback: ((Boolean) -> Unit)? = null

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        callback?.invoke(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
    }
}
