package androidx.compose.foundation.lazy

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import app.files.CommonUtils
import cn.obsavan.page.extend.TextStateHolder
import cn.obsavan.page.fv.page
import app.ui.ActionInvoker
import cn.obsavan.mbrowser.R
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DialogUtils2

/**
 * Callback of two arguments; [kind] picks what it does with them (kinds 7 to 9 are composable labels,
 * kind 10 the `m:test` page's content).
 */
class i_2(@JvmField val kind: Int) : Function2<Any?, Any?, Unit> {

    override fun invoke(p1: Any?, p2: Any?) {
        when (kind) {
            // Composable labels of the script manager's menus (ComposableLambdaHolderH): p1 is the composer, p2 the changed mask.
            7 -> (@Composable { Text(App.getString2(R.string.扩展管理)) } as (Composer, Int) -> Unit)(p1 as Composer, p2 as Int)
            8 -> (@Composable { Text(App.getString2(R.string.扩展设置)) } as (Composer, Int) -> Unit)(p1 as Composer, p2 as Int)
            9 -> (@Composable { Text("使用帮助") } as (Composer, Int) -> Unit)(p1 as Composer, p2 as Int)
            // The m:test page (ComposeLambdas.lazyListLambda): FvTest's page over 23 rows of random colours.
            10 -> (@Composable {
                page(remember { mutableStateListOf<TextStateHolder>().apply { for (i in 0 until 23) add(TextStateHolder(mutableStateOf(CommonUtils.randomColor()), i)) } })
            } as (Composer, Int) -> Unit)(p1 as Composer, p2 as Int)
            // Result of the backup upload (WebDavBookmarkSync.uploadFile: code 0 = done, message):
            // closes the loading dialog that BackgroundAction kind 0 opened and shows the result.
            11 -> {
                val code = p1 as Int
                val msg = p2 as String
                App.withActivity(ActionInvoker(19))
                DialogUtils2.showResultToast(msg, code == 0)
            }
        }
    }
}
