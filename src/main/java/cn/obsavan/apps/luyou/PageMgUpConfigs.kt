/*
 * Lambda that makes the given Fp update its configs.
 */
package cn.obsavan.apps.luyou

import cn.obsavan.theme.app.Fp

val upConfigs: (Fp) -> Unit = { it.updateConfigs() }
