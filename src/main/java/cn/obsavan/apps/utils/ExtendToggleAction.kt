/*
 * Acts as a two-argument callback in two modes. Mode 0 is a Compose body: it takes the Composer
 * from ts and calls the appCard lambda directly, with changed flags derived from changeMenu. Other
 * modes respond to a switch in the extension list. When the toggled item's value really changes
 * and the item is the enable entry, the extension manager loaded by FvExtend is told by reflection
 * to enable or disable the extension's tag. ItemUpdateCallback receives the outcome. The
 * file-level suppression allows the internal updateChangedFlags to be used.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package cn.obsavan.apps.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.FvExtend
import cn.obsavan.page.extend.ItemUpdateCallback
import cn.obsavan.page.extend.SettingSwitchHandler
import cn.obsavan.page.ivue.listview.ListView
import cn.nr19.u.view.list.list_ed.EdListView
import functions.Action
import functions.BiFunction

/**
 * 扩展列表的开关回调；“启用”项变化时通过反射调用扩展管理器的“启用”或“禁用”
 */
@Suppress("UNCHECKED_CAST")
class ExtendToggleAction(
    val state: Any?,
    val extend: Any?,
    val listItem: Any?,
    val view: Any?,
    val changeMenu: Int,
    val mode: Int
) : BiFunction<Any?, Any?, Any?> {

    override fun invoke(ts: Any?, t1: Any?): Any? {
        when (mode) {
            0 -> {
                val item = state as DialogUtils.AppItem
                val installApp = extend as Action<Any?>
                val onTagChanged = listItem as Action<Any?>
                val isValid = view as Action<Any?>
                val composer = ts as Composer

                // 重组时重新绘制卡片
                val content: @Composable () -> Unit = {
                    appCard(
                        item,
                        { installApp() },
                        { onTagChanged() },
                        { isValid() }
                    )
                }
                (content as (Composer, Int) -> Unit).invoke(composer, updateChangedFlags(changeMenu or 1))
                return Unit
            }
            else -> {
                val list = state as EdListView
                val fv = extend as FvExtend
                val item = listItem as ListItem
                val token = view as ListView
                val isEnabled = ts as Boolean
                val index = t1 as Int

                list.getItemAt(index).apply {
                    // If the stored "true" or "false" already matches the new state, nothing
                    // happens, so repeated events do not call the manager again.
                    if (this.value == isEnabled.toString()) return@apply
                    value = isEnabled.toString()

                    if (this.name == App.getString2(R.string.启用)) {
                        val cb = ItemUpdateCallback(item, isEnabled, fv, token, changeMenu, this, list, index)
                        val tag = item.t
                        try {
                            val pair = FvExtend.loadExtensionManager()
                            val extClass = pair.component1() as Class<*>
                            val instance = pair.component2()
                            // The method is found by name with a String and a BiFunction
                            // parameter; if it is missing, getMethod throws and control goes to
                            // the catch.
                            val method = extClass.getMethod(if (isEnabled) "启用" else "禁用", String::class.java, BiFunction::class.java)
                            method.invoke(instance, tag, SettingSwitchHandler(cb))
                        } catch (e: Throwable) {
                            // Any failure, including reflection errors, is reported to the same
                            // callback as false along with the exception message.
                            cb.invoke(false, e.message)
                        }
                    }
                }
                return Unit
            }
        }

    }
}
