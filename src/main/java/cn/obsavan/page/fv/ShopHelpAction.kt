/*
 * Answers the shop's help menu, showing format notes as a toast. Index 0 explains the subscription
 * feed, a JSON array of extension entries; index 1 explains the single JSON object an extension's
 * update URL returns, which needs only url and an integer version. Any other index does nothing.
 */
package cn.obsavan.page.fv

import cn.obsavan.apps.utils.DiaUtils

/**
 * Being a function object, it is passed directly as the menu's selection callback.
 */
object ShopHelpAction : (Int) -> Unit {
    override fun invoke(p1: Int) {
        when (p1) {
            0 -> {
                DiaUtils.showToast("扩展批量操作(扩展管理右上角更多按钮进入)所打包分享的文件中含有 data.json 目录 (自行更改后缀为zip解压打开可以看到)，里面生成的内容即订阅的内容，\n" +
                        "如果json文件和扩展mkz的文件不在同一个目录，请自行更改数据中的下载地址。 \n\n" +
                        "规范如下：\n\n" +
                        "[\n" +
                        "{\"name\":\"综合\",\n" +
                        "\"info\":\"\",\n" +
                        "\"icon\":\"图标\",\n" +
                        "\"sign\":\"扩展标识\",\"version\":0,\"type\":\"轻站、搜索引擎xxx\",\"url\":\"下载地址\"},\n" +
                        "{...}\n" +
                        "]"
                )
            }
            1 -> {
                DiaUtils.showToast(
                    "和订阅源相比，没有JSON数组对象。参数也无需填写type、sign、name。" +
                            "重点写上真实的url(下载地址)和version(版本号，整数) 即可。\n\n" +
                            "规范如下：\n\n" +
                            "{\n" +
                            "\"info\":\"\",\n" +
                            "\"icon\":\"图标\",\n" +
                            "\"version\":0,\n" +
                            "\"url\":\"下载地址\"\n" +
                            "}"
                )
            }
        }
    }

}
