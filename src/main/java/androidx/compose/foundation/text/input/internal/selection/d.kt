package androidx.compose.foundation.text.input.internal.selection

import android.app.Dialog
import androidx.activity.ComponentDialog
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cn.nr19.u.view.list.list_ed.EdListView
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.obsavan.page.compose.DialogOrIntentHandler
import cn.obsavan.page.compose.ExtensionTextLambda
import cn.obsavan.page.compose.RowTextLambda

/**
 * Two kinds.
 * Kind 1: set-up of a dialog shown by MultiActionLambda kind 14, the 文字图标 editor
 * (NodeOptionHandler; first = view, second = callback, third = EdListView). When the dialog closes,
 * its text row and colour row are joined back into a text-icon path, "t:" + text + "#rrggbb", the
 * form the editor split them from, and handed to the callback.
 * Kind 2: content of the Firefox-extension kernel guide sheet (cn.obsavan.apps.utils.ActionHandler
 * kind 2 puts it in MaterialTheme; first = extension name, second = the ComponentDialog, third =
 * the action that opens the extension's popup): "去切换内核" closes the sheet and opens the kernel
 * choice, which runs the action when it closes; "仍查看扩展弹窗" closes the sheet and runs it at once.
 */
class d(
    val first: Any?,
    val kind: Int,
    val second: Any?,
    val third: Any?
) : (Any?, Any?) -> Unit {

    private val guide: @Composable () -> Unit = {
        val dialog = second as ComponentDialog
        val action = third as () -> Any?
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(18.dp, 18.dp, 0.dp, 0.dp))
                .background(MaterialTheme.colorScheme.surface)
                .navigationBarsPadding()
                .padding(horizontal = 20.dp, vertical = 16.dp),
        ) {
            Text(first as String, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            Text(
                App.getString2(R.string.扩展页需火狐说明1),
                modifier = Modifier.padding(top = 10.dp, bottom = 18.dp),
                fontSize = 14.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Button(
                onClick = {
                    dialog.dismiss()
                    App.withActivity(DialogOrIntentHandler(0, action))
                },
                modifier = Modifier.fillMaxWidth(),
                content = RowTextLambda(0) as @Composable RowScope.() -> Unit,
            )
            TextButton(
                onClick = {
                    dialog.dismiss()
                    action()
                },
                modifier = Modifier.fillMaxWidth(),
                content = ExtensionTextLambda(0) as @Composable RowScope.() -> Unit,
            )
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?) {
        when (kind) {
            1 -> {
                val callback = second as (Any?) -> Any?
                val listView = third as EdListView
                (p1 as Dialog).setOnDismissListener {
                    callback("t:" + listView.getItemAt(0).value + listView.getItemAt(1).value)
                }
            }
            2 -> (guide as (Composer, Int) -> Unit)(p1 as Composer, p2 as Int)
        }
    }
}
