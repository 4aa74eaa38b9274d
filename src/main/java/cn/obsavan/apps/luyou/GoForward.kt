/*
 * Lambda that moves the current fragment forward, or does nothing.
 */
package cn.obsavan.apps.luyou

import cn.obsavan.apps.App

val goForward: () -> Unit = {
    App.instance.webPage?.currentFragment?.goForward()
}
