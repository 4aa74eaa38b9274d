/*
 * Adapts the two-argument callback to ItemUpdateCallback, where only Boolean true counts as
 * checked and a non-String key becomes null.
 */
package cn.obsavan.page.extend

/**
 * 开关状态变更回调：把勾选状态和附带的键（可为空）转交给 [callback]。
 */
class SettingSwitchHandler(
    val callback: ItemUpdateCallback,
) : (Any?, Any?) -> Any {

    override fun invoke(p1: Any?, p2: Any?): Any {
        val isChecked = p1 == true
        val key = p2 as? String
        callback.invoke(isChecked, key)
        return Unit
    }
}
