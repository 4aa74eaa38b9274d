/*
 * Exposes the Java class StringUtilsKt's helpers in two forms: as top-level functions and
 * extensions, which Java sees as static methods of StringUtilsExt, and as the StringUtils object,
 * whose @JvmStatic methods Java calls as StringUtils.x. Nearly every function passes its arguments
 * straight through, so any change to cutting, parsing or escaping rules belongs in StringUtilsKt.
 * Only isEmpty, isNotEmpty and getString go to the blankj StringUtils, and toUrl goes to UrlUtils.
 * The facade class is renamed because its default name, StringUtilsKt in this package, would clash
 * with the Java class these functions call.
 */
@file:JvmName("StringUtilsExt")

package cn.obsavan.toolutils.utils

import app.files.UrlUtils

// Top-level forms of the string helpers in StringUtilsKt, as Kotlin callers import them. Each one
// hands on to the Java implementation, so both keep the same rules (null when a delimiter is
// missing, and a match at index 0 gives null for the "before" forms).

fun substringBefore(str: String?, substring: String?): String? = StringUtilsKt.substringBefore(str, substring)

fun substringBeforeLast(str: String?, substring: String?): String? = StringUtilsKt.substringBeforeLast(str, substring)

/**
 * The parameter is nullable, but !! asserts it, so a null str throws NullPointerException here
 * before StringUtilsKt sees it. The same holds for substringAfterLast and substringBetween below.
 */
fun substringAfter(str: String?, substring: String): String? = StringUtilsKt.substringAfter(str!!, substring)

fun substringAfterLast(str: String?, substring: String): String? = StringUtilsKt.substringAfterLast(str!!, substring)

fun substringBetween(str: String?, open: String, close: String?): String? = StringUtilsKt.substringBetween(str!!, open, close)

fun isNullOrEmpty(str: String?): Boolean = StringUtilsKt.isNullOrEmpty(str)

fun isBlankString(str: String?): Boolean = StringUtilsKt.isBlankString(str)

/**
 * Without its own JVM name, this extension would compile to a static isBlankString(String) that
 * clashes with the top-level function above. escapeDelimiterExt below is renamed for the same
 * reason.
 */
@JvmName("isBlankStringExt")
fun String?.isBlankString(): Boolean = StringUtilsKt.isBlankString(this)

fun matchesRegex(str: String, regexStr: String): Boolean = StringUtilsKt.matchesRegex(str, regexStr)

/**
 * The cast is unchecked: at run time only the list itself is checked, not whether its elements are
 * strings.
 */
@Suppress("UNCHECKED_CAST")
fun firstRegexGroups(str: String, regex: String): List<String>? = StringUtilsKt.firstRegexGroups(str, regex) as List<String>?

fun extractHost(str: String): String? = StringUtilsKt.extractHost(str)

fun parseColorName(color: String): Int = StringUtilsKt.parseColorName(color)

fun toIntValue(obj: Any?): Int = StringUtilsKt.toIntValue(obj)

/**
 * A null receiver is passed on as it is, and StringUtilsKt decides what it converts to.
 */
fun Any?.toDoubleValue(): Double = StringUtilsKt.toDoubleValue(this)

fun escapeDelimiter(text: String?, delimiter: String?): String = StringUtilsKt.escapeDelimiter(text, delimiter)

@JvmName("escapeDelimiterExt")
fun String?.escapeDelimiter(delimiter: String?): String = StringUtilsKt.escapeDelimiter(this, delimiter)

@JvmName("textBeforeExt")
fun String?.textBefore(substring: String?): String? = StringUtilsKt.substringBefore(this, substring)

@JvmName("textAfterExt")
fun String.textAfter(substring: String): String? = StringUtilsKt.substringAfter(this, substring)

fun String.textAfterLast(substring: String): String? = StringUtilsKt.substringAfterLast(this, substring)

fun String.textBetween(open: String, close: String?): String? = StringUtilsKt.substringBetween(this, open, close)

/** String helpers called as StringUtils.x; the cutting rules are those of StringUtilsKt. */
object StringUtils {
    @JvmStatic
    fun isEmpty(str: CharSequence?): Boolean = com.blankj.utilcode.util.StringUtils.isEmpty(str)

    // This is exactly the negation of isEmpty, so a null value counts as empty and gives false.
    @JvmStatic
    fun isNotEmpty(str: CharSequence?): Boolean = !com.blankj.utilcode.util.StringUtils.isEmpty(str)

    @JvmStatic
    fun isNullOrEmpty(str: String?): Boolean = StringUtilsKt.isNullOrEmpty(str)

    @JvmStatic
    fun getString(id: Int): String = com.blankj.utilcode.util.StringUtils.getString(id)

    @JvmStatic
    fun substringBefore(str: String?, substring: String?): String? = StringUtilsKt.substringBefore(str, substring)

    @JvmStatic
    fun substringBeforeLast(str: String?, substring: String?): String? = StringUtilsKt.substringBeforeLast(str, substring)

    @JvmStatic
    fun substringAfter(str: String, substring: String): String? = StringUtilsKt.substringAfter(str, substring)

    @JvmStatic
    fun substringAfterLast(str: String, substring: String): String? = StringUtilsKt.substringAfterLast(str, substring)

    @JvmStatic
    fun substringBetween(str: String, open: String, close: String?): String? = StringUtilsKt.substringBetween(str, open, close)

    @JvmStatic
    fun prefixOfLength(size: Int, str: String): String? = StringUtilsKt.prefixOfLength(size, str)

    @JvmStatic
    fun toIntValue(obj: Any?): Int = StringUtilsKt.toIntValue(obj)

    @JvmStatic
    fun extractHost(str: String): String? = StringUtilsKt.extractHost(str)

    @JvmStatic
    fun escape(text: String?, delimiter: String?): String = StringUtilsKt.escapeDelimiter(text, delimiter)

    // Same call as firstRegexGroups above, under the name that Java callers of this object use.
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun matchGroups(str: String, regex: String): List<String>? = StringUtilsKt.firstRegexGroups(str, regex) as List<String>?

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun parseQueryParams(str: String): HashMap<String, String> = StringUtilsKt.parseQueryParams(str) as HashMap<String, String>

    // Surrounding whitespace is trimmed before resolving, and no base url is given.
    @JvmStatic
    fun toUrl(text: String): String = UrlUtils.resolveUrl(text.trim(), null)
}
