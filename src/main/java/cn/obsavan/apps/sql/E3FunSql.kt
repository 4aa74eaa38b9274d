/*
 * An open LitePal entity. The empty constructor sets type to 1, while the primary constructor
 * defaults it to 0.
 */
package cn.obsavan.apps.sql

import org.litepal.crud.LitePalSupport

open class E3FunSql(var cid:Long, var name:String, var type:Int = 0) :  LitePalSupport() {

    constructor() : this(0,"",1)

    var id:Long = 0
    var rt:String = ""
    var info : String = ""
    var pars : String = ""
}
