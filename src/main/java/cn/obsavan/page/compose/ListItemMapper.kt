/*
 * Fetches the item at a numeric index and returns whatever the action produces for it.
 */
package cn.obsavan.page.compose

import cn.obsavan.apps.utils.MultiActionFunction

class ListItemMapper(private val action: MultiActionFunction, private val items: List<Any?>) : (Any?) -> Any? {
                override fun invoke(value: Any?): Any? {
                    val item = items[(value as Number).toInt()]
                    return action(item)
                }
            }
