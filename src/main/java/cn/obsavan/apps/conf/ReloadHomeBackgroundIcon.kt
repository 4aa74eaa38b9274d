/*
 * Reloads the fragment's current page only when its PAGE_URL is "m:home"; with no current page,
 * nothing happens.
 */
package cn.obsavan.apps.conf

import app.fragment2.BaseTabFragment

object ReloadHomeBackgroundIcon : (BaseTabFragment) -> Unit {
    override fun invoke(x: BaseTabFragment) {
        if(x.currentPage?.PAGE_URL=="m:home"){
            x.currentPage?.onReload()
        }
    }
}
