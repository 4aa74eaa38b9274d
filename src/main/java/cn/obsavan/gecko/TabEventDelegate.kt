/*
 * Creates sessions for tabs that an extension opens, and shows extension options pages inside the
 * app. onNewTab builds a mobile user-agent session, which is private when no-record mode is on. It
 * registers the session in the shared browsingSessions set and the pendingAttachSession slot, then
 * returns it to Gecko at once. Opening the page is posted to the main handler, and 消费待挂接会话 later
 * hands that slot's session out. Options pages are posted the same way and opened by address.
 */
package cn.obsavan.gecko

import android.os.Bundle
import app.action2.UrlRouter
import app.settings.AppSettings
import cn.wellalix.page.web.WebPage
import cn.obsavan.page.compose.DelayedTask
import cn.obsavan.page.compose.ParentPageLoader
import org.mozilla.geckoview.GeckoResult
import org.mozilla.geckoview.GeckoSession
import org.mozilla.geckoview.GeckoSessionSettings
import org.mozilla.geckoview.WebExtension

/** 扩展标签委托：处理扩展新建标签页（tabs.create）与打开选项页的请求。 */
    class TabEventDelegate : WebExtension.TabDelegate {

        override fun onNewTab(
            extension: WebExtension,
            createDetails: WebExtension.CreateTabDetails,
        ): GeckoResult<GeckoSession> {
            val url = createDetails.url
            val settings = GeckoSessionSettings.Builder()
                .usePrivateMode(AppSettings.noRecordMode)
                .userAgentMode(GeckoSessionSettings.USER_AGENT_MODE_MOBILE)
                .build()
            val newSession = GeckoSession(settings)
            // Both steps happen before the post, so the session is already in the shared set and
            // the pending slot while openNewTabInPage is still waiting to run.
            火狐扩展动作.browsingSessions.add(newSession)
            火狐扩展动作.pendingAttachSession.set(newSession)
            // 同步返回新会话，页面在主线程创建后再接管它。
            火狐扩展动作.mainHandler.post { openNewTabInPage(url, newSession, createDetails) }
            return GeckoResult.fromValue(newSession)
        }

        /**
         * 用新会话在应用内打开网址（空地址打开 about:blank），按扩展请求决定是否激活。
         */
        fun openNewTabInPage(url: String?, session: GeckoSession, details: WebExtension.CreateTabDetails) {
            ParentPageLoader.handler.post(DelayedTask(0))
            val target = if (url.isNullOrBlank()) "about:blank" else url
            val page = WebPage.create(target, "", 0, false)
            // An existing arguments bundle is reused, so only the core key is added to whatever
            // the page already carries.
            val arguments = page.arguments ?: Bundle().also { page.arguments = it }
            arguments.putInt("core", 1)
            // 仅在待接管会话不是本会话时重新登记。
            if (火狐扩展动作.pendingAttachSession.get() !== session) {
                火狐扩展动作.pendingAttachSession.set(session)
            }
            // active is nullable: only an explicit false opens the tab without activating it,
            // while null or true activates it.
            UrlRouter.openPageWithFlags(page, details.active != false, 4)
        }

        override fun onOpenOptionsPage(extension: WebExtension) {
            val optionsUrl = extension.metaData.optionsPageUrl
            // An extension that declares no options page is ignored.
            if (optionsUrl.isNullOrBlank()) return
            火狐扩展动作.mainHandler.post { openOptionsPageInTab(optionsUrl) }
        }

        /**
         * 在应用内打开扩展的选项页。
         */
        fun openOptionsPageInTab(url: String) {
            ParentPageLoader.handler.post(DelayedTask(0))
            UrlRouter.openInApp(url)
        }
    }
