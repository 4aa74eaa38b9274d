/*
 * Looks up the list item at a numeric index and returns the dispatcher's result for it; the index
 * must be in range.
 */
package cn.obsavan.page.compose

class ExtItemMapper(
                private val dispatcher: cn.obsavan.extend.jian.ActionDispatcher,
                private val items: List<Any?>
            ) : (Any?) -> Any? {
                override fun invoke(value: Any?): Any? {
                    val item = items[(value as Number).toInt()]
                    return dispatcher(item)
                }
            }
