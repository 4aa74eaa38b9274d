/*
 * Exception type that carries only a message and adds nothing beyond Exception.
 */
package cn.nr19.mdown.io

class ValidateFileFailed(message: String): Exception(message) {
}
