package androidx.compose.foundation.relocation

import androidx.compose.runtime.MutableState
import app.ui.MultiActionLambda
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.ConfirmOrEditAction
import cn.obsavan.gecko.已装火狐扩展
import cn.obsavan.mbrowser.R

/**
 * A menu click action picked by [kind]. Kind 5 (the script row menu's delete entry) closes the menu
 * and asks to confirm; on confirm the camera2 adapter's case 11 deletes the script and runs [second].
 */
class a_2(val state: Any?, val kind: Int, val first: Any?, val second: Any?) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (kind) {
            // The extension row menu's uninstall entry: closes the menu and asks to confirm; on confirm
            // MultiActionLambda kind 28 uninstalls the extension and runs [second].
            4 -> {
                (state as MutableState<Boolean>).value = false
                App.withActivity(ConfirmOrEditAction(null, (first as 已装火狐扩展).名称, App.getString2(R.string.卸载), App.getString2(R.string.取消), MultiActionLambda(first, second, 28), 0))
            }
            5 -> {
                (state as MutableState<Boolean>).value = false
                App.withActivity(ConfirmOrEditAction(null, App.getString2(R.string.删除确认), App.getString2(R.string.确定), App.getString2(R.string.取消), androidx.camera.camera2.adapter.d(first, second, 11), 0))
            }
        }
    }
}
