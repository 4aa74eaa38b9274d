/*
 * Declares an empty class NULL with no members or behaviour.
 */
package cn.nr19.jian.token

class NULL
