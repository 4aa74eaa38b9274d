/*
 * Serializable pair of strings; the two-argument constructor replaces null arguments with empty
 * strings.
 */
package cn.obsavan.apps.item

import java.io.Serializable

class OItem : Serializable {
    var a = ""
    var v = ""

    constructor(a: String?, v: String?) {this.a = (a ?: ""); this.v = (v ?: "") }
    constructor()

}
