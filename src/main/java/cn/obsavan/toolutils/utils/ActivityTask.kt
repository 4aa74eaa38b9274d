package cn.obsavan.toolutils.utils

import android.app.Activity
import com.blankj.utilcode.util.ActivityUtils

/** Runs the block with the app's top activity; does nothing when there is none. */
class ActivityTask(private val block: (Activity) -> Unit) : Runnable {
    override fun run() {
        ActivityUtils.getTopActivity()?.let(block)
    }
}
