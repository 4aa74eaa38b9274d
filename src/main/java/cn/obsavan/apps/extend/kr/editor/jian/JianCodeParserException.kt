/*
 * Exception whose message is also kept in the readable msg property.
 */
package cn.obsavan.apps.extend.kr.editor.jian

class JianCodeParserException(
    val msg: String,
) : Exception(msg)
