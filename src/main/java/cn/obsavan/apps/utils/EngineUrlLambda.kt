/*
 * Adapts a five-argument callback to a four-string listener by forwarding the strings unchanged.
 */
package cn.obsavan.apps.utils

import kotlin.jvm.functions.Function5
import kotlin.jvm.internal.Lambda

internal class EngineUrlLambda(

    private val listener: (String, String, String, String) -> Unit
) : Lambda<Unit>(5), Function5<String, String, String, String, Boolean, Unit> {

    // 实现 `invoke` 方法
    override fun invoke(td0: String, td1: String, td2: String, td3: String, checked: Boolean) {
        // The checked flag is dropped here.
        listener.invoke(td0, td1,td2,td3)
    }
}
