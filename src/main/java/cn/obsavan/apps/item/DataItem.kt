/*
 * Serializable holder of three string fields, each starting as an empty string.
 */
package cn.obsavan.apps.item

import java.io.Serializable

class DataItem : Serializable {
    var name = ""
    var sign = ""
    var value = ""
}
