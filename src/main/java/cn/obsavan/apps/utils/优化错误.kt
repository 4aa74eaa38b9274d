package cn.obsavan.apps.utils

import cn.obsavan.apps.App

/** Tells the user, in a short message, why something was skipped or failed. */
fun 优化错误(msg: String) {
    App.toast(msg)
}
