package cn.obsavan.apps.conf

import cn.obsavan.theme.app.Fp

/**
 * Same rule: only a page showing m:home is reloaded.
 */
object ReloadHomeBlockIcon : (Fp) -> Unit {
    override fun invoke(x: Fp) {
        if(x.page?.PAGE_URL=="m:home"){
            x.page?.onReload()
        }
    }
}
