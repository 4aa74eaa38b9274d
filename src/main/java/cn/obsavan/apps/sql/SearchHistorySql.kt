/*
 * A LitePal-mapped row for one search; its vars become table columns.
 */
package cn.obsavan.apps.sql

import org.litepal.crud.LitePalSupport

/**
 * 搜索记录：value 为搜索词，searchEngineId 为所用搜索引擎
 */
class SearchHistorySql : LitePalSupport() {
    var id = 0
    var value = ""
    var time = 0L
    var searchEngineId = 0
}
