package cn.obsavan.extend.studio.coder.editor.nodedata

import cn.nr19.jian.`object`.JianObject

/**
 * A page as scripts see it (the 页面 parameter of EPlugin's events); cn.obsavan.theme.app.Page implements
 * it. The lifecycle calls are the page's own, so they are declared here without JianObject's empty
 * defaults.
 */
interface PageObject : JianObject {
    override fun onStart()
    override fun onResume()
    override fun onPause()
}
