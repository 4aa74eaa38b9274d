/*
 * A LitePal-stored IPv4 entry with a def label and a zd value that defaults to 6.
 */
package cn.obsavan.apps.sql

import org.litepal.crud.LitePalSupport

class IPSql : LitePalSupport() {
    var a: Int = 0
    var b: Int = 0
    var b2: Int = 0
    var c: Int = 0
    var c2: Int = 0
    var d: Int = 0
    var d2 = 0


    var def: String = ""
    override fun toString(): String {
        // Each of b, c and d is shown as its "2" counterpart when that one is non-zero. For
        // example, with b=1 and b2=9 the output shows 9.
        return "$def - $a.${if (b2 == 0) b else b2}.${if (c2 == 0) c else c2}.${if (d2 == 0) d else d2}"
    }

    var zd: Int = 6

}
