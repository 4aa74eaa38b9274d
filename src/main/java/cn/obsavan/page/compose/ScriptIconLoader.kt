/*
 * Asks 火狐扩展管理 for the icon of the item's id and puts each delivered bitmap into the given state,
 * so its readers recompose.
 */
package cn.obsavan.page.compose

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import cn.obsavan.gecko.火狐扩展管理
import cn.obsavan.gecko.已装火狐扩展

class ScriptIconLoader(private val item: 已装火狐扩展, private val icon: MutableState<Bitmap?>) {
        operator fun invoke() { 火狐扩展管理.取图标(item.id) { icon.value = it } }
    }
