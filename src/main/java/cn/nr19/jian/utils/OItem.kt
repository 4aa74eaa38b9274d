/*
 * A serializable pair of strings a and v, with null arguments stored as empty strings.
 */
package cn.nr19.jian.utils

import java.io.Serializable

class OItem(
    a:String? = null,
    v:String? = null
):Serializable{
    var a = a ?: ""
    var v = v ?: ""
}
