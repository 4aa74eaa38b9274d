package cn.obsavan.apps.conf

import cn.obsavan.theme.app.Fp

/**
 * Reloads the page only when it shows m:home, and ignores every other page.
 */
object ReloadHomeIcon : (Fp) -> Unit {
    override fun invoke(x: Fp) {
        if(x.page?.PAGE_URL=="m:home"){
            x.page?.onReload()
        }
    }
}
