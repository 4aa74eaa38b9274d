package cn.obsavan.toolutils.listview

import app.list.DataItem

/** One row of a [ListView]: its values by key, "name" being the text shown. */
open class ListRow : DataItem {
    constructor() : super()

    constructor(name: String) : super(name)

    /** Stores the value under the key; a null value removes the key. */
    fun put(key: String, value: Any?) = putValue(key, value)

    operator fun get(key: String): Any? = values[key]

    /** The "name" value, or "" when none is set. */
    val name: String
        get() = name2
}
