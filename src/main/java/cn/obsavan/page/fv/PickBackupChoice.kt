/*
 * Opens a file picker for any type when the dialog returns choice 0.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.utils.Widget

object PickBackupChoice : (Int) -> Unit {
    override fun invoke(i: Int) {
        when (i) {
            0 -> {
                Widget.pickFile("*/*", PickBackupFile)
            }
        }
    }
}
