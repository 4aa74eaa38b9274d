package androidx.media3.common.util

import android.os.Bundle
import cn.obsavan.ativitity.MainActivity
import java.io.Serializable

/**
 * Runnable bound to an activity; [kind] picks what it runs there. Kind 3 builds MainActivity's
 * pages from the saved page and state (MainActivity.initMainPage). Other kinds do nothing.
 */
class e(
    @JvmField val activity: Any?,
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
) : Runnable {
    override fun run() {
        when (kind) {
            3 -> (activity as MainActivity).initMainPage(first as Serializable?, second as Bundle?)
        }
    }
}
