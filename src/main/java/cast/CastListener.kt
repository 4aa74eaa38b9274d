package cast

import android.os.Handler
import android.os.Message
import cn.obsavan.apps.App

/**
 * The cast sheet's listener on its [CastController]: the status messages of a push. A negative
 * message (-1 a refused or failed call, -5/-7 a renderer without AVTransport) is told to the user.
 */
class CastListener : Handler.Callback {
    override fun handleMessage(msg: Message): Boolean {
        if (msg.what < 0) App.toast("投屏失败")
        return true
    }
}
