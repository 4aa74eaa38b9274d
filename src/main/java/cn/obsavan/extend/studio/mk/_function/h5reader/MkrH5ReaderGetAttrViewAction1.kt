/*
 * Accepts an EON value and does nothing with it, so invoking it has no effect.
 */
package cn.obsavan.extend.studio.mk._function.h5reader

import cn.nr19.jian.`object`.EON

object MkrH5ReaderGetAttrViewAction1 : (EON) -> Unit {
    override fun invoke(it: EON) {
    }
}
