/*
 * Reports loading progress: on completion it passes 100 to the optional progress callback, then
 * builds a MultiActionLambda from the tag and owning module and runs it inside App.withActivity.
 */
package cn.obsavan.extend.studio.mk._list.LiuBiaoQian

import cn.obsavan.apps.App
import cn.obsavan.extend.item.NetItem
import cn.obsavan.extend.studio.mk.MKV
import cn.nr19.jian.`object`.EON
import app.ui.MultiActionLambda
import okhttp3.Headers

class LoadCallback(
    private val owner: QvLiuBiaoQian,
    private val callback: ((Int) -> Unit)?
) : MKV.LoadCallback {
    override fun onLoaded(tag: EON, items: Headers?, err: NetItem?) {
        callback?.invoke(100)
        App.withActivity { MultiActionLambda(tag, owner, 20)(this) }
    }
}
