/*
 * A LitePal-mapped history row; its vars become table columns.
 */
package cn.obsavan.apps.sql

import org.litepal.crud.LitePalSupport

/**
 * 历史记录：type 2 为网页，time 为访问时间
 */
class HistorySql : LitePalSupport() {
    var id = 0
    var name = ""
    var url = ""
    var type = 0
    var time = 0L
}
