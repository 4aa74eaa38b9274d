package cn.obsavan.apps.utils

import androidx.appcompat.app.AppCompatActivity
import cn.obsavan.apps.luyou.PageMg

/**
 * Closes the loading dialog once an install has finished, whether it succeeded or failed.
 */
class StopProgress : (AppCompatActivity) -> Unit {
    override fun invoke(activity: AppCompatActivity) {
        PageMg.closeLoadingDialog()
    }
}
