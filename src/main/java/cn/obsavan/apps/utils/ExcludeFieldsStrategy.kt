package cn.obsavan.apps.utils

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes

/**
 * Leaves out of the JSON every field whose name is one of [excludedFields]; no class is skipped.
 */
class ExcludeFieldsStrategy(private val excludedFields: Array<out String>) : ExclusionStrategy {
    override fun shouldSkipField(f: FieldAttributes): Boolean = f.name in excludedFields

    override fun shouldSkipClass(clazz: Class<*>): Boolean = false
}
