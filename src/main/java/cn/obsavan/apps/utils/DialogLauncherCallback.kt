package cn.obsavan.apps.utils

import androidx.appcompat.app.AppCompatActivity

/**
 * Run with the current activity; [kind] picks the dialog opened at ([x], [y]). Kind 0 picks a
 * bookmark folder and hands its catalog id and name to [callback].
 */
class DialogLauncherCallback(
    private val x: Float,
    private val y: Float,
    private val kind: Int,
    private val callback: Any?
) : (AppCompatActivity) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(activity: AppCompatActivity) {
        when (kind) {
            0 -> DataUtils.showBookmarkFolderSelector(x, y, callback as (Int, String) -> Unit)
        }
    }
}
