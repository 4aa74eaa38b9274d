@file:JvmName("已装火狐扩展Kt")

package cn.obsavan.gecko

/** 火狐扩展商店入口地址 */
const val 火狐扩展商店地址 = "https://addons.mozilla.org/zh-CN/android/"
