package app.floatwindow

/**
 * Told whether the permission to draw over other apps was granted after the request.
 */
interface PermissionListener {
    fun onGranted()

    fun onDenied(message: String)
}
