/*
 * Suspend hook that resets the shared top-level configText variable.
 */
package cn.obsavan.mtools

suspend fun setConfig(){
    //在这里写上配置代码
    configText=""

}
