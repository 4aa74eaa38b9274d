/*
 * A LitePal-stored group with an id, a name and a sort position.
 */
package cn.obsavan.apps.sql

import org.litepal.crud.LitePalSupport

class ExtendGroupSql: LitePalSupport() {
    var id: Long = 0
    
    var name: String = ""

    var position: Int = 0
}
