/*
 * Serializable holder of a button number and four strings, which default to 0 and empty.
 */
package cn.obsavan.apps.data

import java.io.Serializable

class PageEvent : Serializable {
    var btn = 0
    var sign: String =""
    var page: String=""
    var icon: String =""
    var funt:String=""
}
