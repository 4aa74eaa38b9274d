package kernel

import app.settings.AppSettings
import cn.obsavan.gecko.内核配置
import cn.obsavan.gecko.浏览内核

/**
 * Makes the Firefox (Gecko) kernel the browsing kernel, the same way a finished kernel install
 * does. Returns false, and changes nothing, while the Firefox kernel is not installed.
 */
fun switchToFirefoxKernel(): Boolean {
    if (!内核配置.火狐已安装) return false
    内核配置.当前内核 = 浏览内核.火狐
    AppSettings.webviewCore = 1
    return true
}
