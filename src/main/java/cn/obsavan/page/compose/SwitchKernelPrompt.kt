package cn.obsavan.page.compose

import androidx.appcompat.app.AppCompatActivity
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.ConfirmOrEditAction
import cn.obsavan.mbrowser.R

/**
 * Kind 0: asks whether to use the Firefox kernel for a page WebView can't show; the confirm button
 * runs [onSwitch], cancel does nothing.
 */
class SwitchKernelPrompt(val kind: Int, val onSwitch: () -> Unit) : (AppCompatActivity) -> Unit {
    override fun invoke(activity: AppCompatActivity) {
        ConfirmOrEditAction(App.getString2(R.string.需要火狐内核), App.getString2(R.string.扩展页需火狐说明2), App.getString2(R.string.改用火狐内核),
            App.getString2(R.string.取消), { which: Any? -> if (which == 0) onSwitch() }, 0).invoke(activity)
    }
}
