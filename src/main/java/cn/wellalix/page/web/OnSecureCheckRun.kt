/*
 * Passes the given title straight to onSecureCheck2, with no delay before the check.
 */
package cn.wellalix.page.web

internal fun WebKt.onSecureCheckRun(title: String) {
    onSecureCheck2(title)
}
