package cn.obsavan.apps.conf

import cn.obsavan.theme.app.Fp

/**
 * Only a page currently showing m:home gets reloaded here.
 */
object ReloadHomeBackgroundIcon : (Fp) -> Unit {
    override fun invoke(x: Fp) {
        if(x.page?.PAGE_URL=="m:home"){
            x.page?.onReload()
        }
    }
}
