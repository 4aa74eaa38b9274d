/*
 * Serializable record holding an integer state, msg and code strings, and a list of header
 * strings.
 */
package cn.obsavan.apps.luyou.net

import java.io.Serializable
import java.util.ArrayList

class NetCallbackItem : Serializable {
    var state = 0
    var msg = ""
    var code = ""
    var headers = ArrayList<String>()
}
