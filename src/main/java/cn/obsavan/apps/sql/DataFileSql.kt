/*
 * A LitePal-stored record that ties a file type and unid to a history id or a bookmark id, with a
 * time.
 */
package cn.obsavan.apps.sql

import org.litepal.crud.LitePalSupport

class DataFileSql : LitePalSupport() {

    var fileType: String = ""
    var  unid : String = ""

    var historyId : Long = 0;
    var bookmarkId : Long = 0;
    var time: Long = 0
    var `or`: String = ""

}
