/*
 * Maps an index to null after a list lookup, which still throws if the index is out of range.
 */
package cn.obsavan.page.compose

class ListIndexIgnore(private val items: List<Any?>) : (Any?) -> Any? {
                override fun invoke(value: Any?): Any? {
                    items[(value as Number).toInt()] // 读取该项但不使用，内容类型始终为 null
                    return null
                }
            }
