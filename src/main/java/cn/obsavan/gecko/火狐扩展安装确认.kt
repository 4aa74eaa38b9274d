/*
 * Hooks a GeckoView extension controller so that user-installed web extensions get a confirmation
 * sheet before install and progress and result feedback afterwards. 挂到 registers a prompt
 * delegate, whose install, optional and update requests complete a pending GeckoResult from the
 * sheet's callback, and an addon manager delegate that moves the sheet through its installing,
 * success and failure states. The bridge extension id and anything arriving while 火狐扩展管理.正在静默安装()
 * is true skip both the prompts and the sheet.
 */
package cn.obsavan.gecko

import android.os.Handler
import android.os.Looper
import cn.obsavan.page.compose.火狐扩展安装弹窗
import org.mozilla.geckoview.AllowOrDeny
import org.mozilla.geckoview.GeckoResult
import org.mozilla.geckoview.WebExtension
import org.mozilla.geckoview.WebExtensionController

/** GeckoView 安装/权限确认：安装前弹窗确认，安装中/成功/失败交给安装弹窗提示。 */
@Suppress("DEPRECATION")
object 火狐扩展安装确认 {
    /**
     * Shared by the optional and update prompts. It returns an unresolved GeckoResult that
     * completes only when the sheet calls back. runCatching discards anything that complete
     * throws.
     */
    private fun 询问权限(
        extension: WebExtension, permissions: Array<String>,
        origins: Array<String>, dataPerms: Array<String>,
    ): GeckoResult<AllowOrDeny> {
        if (extension.id == "bridge@mbrowser.local" || 火狐扩展管理.正在静默安装()) {
            return GeckoResult.fromValue(AllowOrDeny.ALLOW)
        }
        val result = GeckoResult<AllowOrDeny>()
        val info = extension.metaData
        // A null or blank name falls back to the extension id. The description falls back to
        // fullDescription when blank, and to an empty string when both are null.
        val name = info.name?.takeIf { it.isNotBlank() } ?: extension.id
        val description = info.description?.ifBlank { info.fullDescription }.orEmpty()
        火狐扩展安装弹窗.请求确认(name, info.version ?: "", description,
            permissions, origins, dataPerms) { allow ->
            runCatching { result.complete(if (allow) AllowOrDeny.ALLOW else AllowOrDeny.DENY) }
            // The sheet closes with the answer instead of waiting in 安装中 for an install result.
            火狐扩展安装弹窗.关闭()
        }
        return result
    }

    /**
     * Registers both delegates on the given controller.
     */
    fun 挂到(控制器: WebExtensionController) {
        控制器.setPromptDelegate(object : WebExtensionController.PromptDelegate {
            override fun onInstallPromptRequest(
                extension: WebExtension, permissions: Array<String>, origins: Array<String>,
                dataCollectionPermissions: Array<String>,
            ): GeckoResult<WebExtension.PermissionPromptResponse> {
                // 内置 Bridge / 静默安装：直接放行，不弹框。
                if (extension.id == "bridge@mbrowser.local" || 火狐扩展管理.正在静默安装()) {
                    // This is the same response a user's allow produces below.
                    return GeckoResult.fromValue(
                        WebExtension.PermissionPromptResponse(true, true, false),
                    )
                }

                val result = GeckoResult<WebExtension.PermissionPromptResponse>()
                val info = extension.metaData
                val name = info.name?.takeIf { it.isNotBlank() } ?: extension.id
                val version = info.version ?: ""
                val description = info.description?.ifBlank { info.fullDescription }.orEmpty()
                // An empty request array falls back to the metadata's required list. For example,
                // an empty permissions array shows info.requiredPermissions instead.
                val perms = if (permissions.isNotEmpty()) permissions else info.requiredPermissions
                val hosts = if (origins.isNotEmpty()) origins else info.requiredOrigins
                val dataPerms = if (dataCollectionPermissions.isNotEmpty())
                    dataCollectionPermissions else info.requiredDataCollectionPermissions

                // 用户确认后放行或取消安装。
                火狐扩展安装弹窗.请求确认(name, version, description,
                    perms, hosts, dataPerms) { allow ->
                    runCatching {
                        // A deny sets all three flags to false. Unlike 询问权限, the sheet is not
                        // closed here, so it stays open for onInstalling to switch it to 安装中.
                        if (allow) result.complete(
                            WebExtension.PermissionPromptResponse(true, true, false),
                        ) else result.complete(
                            WebExtension.PermissionPromptResponse(false, false, false),
                        )
                    }
                }

                // 异步加载图标，回到主线程更新弹窗；失败时清空图标。
                runCatching {
                    info.icon.getBitmap(128).accept(
                        { bitmap -> Handler(Looper.getMainLooper()).post { 火狐扩展安装弹窗.更新图标(bitmap) } },
                        { Handler(Looper.getMainLooper()).post { 火狐扩展安装弹窗.更新图标(null) } },
                    )
                }

                return result
            }

            override fun onOptionalPrompt(
                extension: WebExtension, permissions: Array<String>,
                origins: Array<String>, dataCollectionPermissions: Array<String>,
            ) = 询问权限(extension, permissions, origins, dataCollectionPermissions)

            override fun onUpdatePrompt(
                currentlyInstalled: WebExtension, newPermissions: Array<String>,
                newOrigins: Array<String>, newDataCollectionPermissions: Array<String>,
            ) = 询问权限(currentlyInstalled, newPermissions, newOrigins, newDataCollectionPermissions)
        })

        // 安装进度 / 结果提示。
        控制器.setAddonManagerDelegate(object : WebExtensionController.AddonManagerDelegate {
            override fun onInstalling(extension: WebExtension) {
                // Built-in extensions are skipped here as well, so the sheet only enters 安装中 for
                // extensions that reached the install prompt path.
                if (extension.isBuiltIn || extension.id == "bridge@mbrowser.local"
                    || 火狐扩展管理.正在静默安装()) return
                val name = extension.metaData.name?.takeIf { it.isNotBlank() } ?: extension.id
                火狐扩展安装弹窗.进入安装中(name)
            }

            override fun onInstalled(extension: WebExtension) {
                // Binding happens before the silent-install check. Silently installed extensions
                // are still bound; only the success message is suppressed.
                if (extension.isBuiltIn || extension.id == "bridge@mbrowser.local") return
                火狐扩展动作.绑定扩展(extension)
                if (火狐扩展管理.正在静默安装()) return
                val name = extension.metaData.name?.takeIf { it.isNotBlank() } ?: extension.id
                火狐扩展安装弹窗.结束成功(name)
            }

            // The extension may be null, so the checks use safe calls. A null extension outside a
            // silent install still shows the formatted exception.
            override fun onInstallationFailed(extension: WebExtension?, exception: WebExtension.InstallException) {
                // 内置扩展 / 静默安装的失败静默处理，不弹任何提示。
                if (extension?.isBuiltIn == true
                    || extension?.id == "bridge@mbrowser.local" || 火狐扩展管理.正在静默安装()) return
                火狐扩展安装弹窗.结束失败(火狐扩展安装.格式化错误(exception))
            }

            // This binds each non-built-in, non-bridge extension when it becomes ready, and leaves
            // the sheet untouched.
            override fun onReady(extension: WebExtension) {
                if (extension.isBuiltIn || extension.id == "bridge@mbrowser.local") return
                火狐扩展动作.绑定扩展(extension)
            }
        })
    }
}
