/*
 * A LitePal-stored download entry. It holds a name, a state, ids, a URL, a MIME type, a directory,
 * headers, an m3u8 flag and progress as cur out of total.
 */
package cn.obsavan.apps.sql

import org.litepal.crud.LitePalSupport

class DownloadSql : LitePalSupport() {

    var id: Long = 0;
    var name: String = "";

    var state: Int = 0

    var downloadId: Long = 0
    var downloadUrl: String = "";


    var mimetype: String = ""
    var taskKey: String = ""

    var dir: String = "";

    var total: Long = 0;
    var cur: Long = 0;
    var headers: String = ""
    var isM3u8: Boolean = false


    var meta: String = ""

}
