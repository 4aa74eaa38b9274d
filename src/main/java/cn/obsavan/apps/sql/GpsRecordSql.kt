/*
 * A LitePal-stored record that pairs a name and a domain with a can flag. The empty constructor
 * leaves the strings blank and the flag false.
 */
package cn.obsavan.apps.sql

import org.litepal.crud.LitePalSupport

class GpsRecordSql : LitePalSupport {

    var id: Long = 0;

    var name: String = "";
    var domain: String = "";
    var can: Boolean = false;


    constructor(name: String, domain: String, can: Boolean) {
        this.name = name
        this.domain = domain
        this.can = can
    }

    constructor()
}
