/*
 * Answers an extension's requests to close or update the tab behind one GeckoSession. Closing is
 * refused for the locked parent session; any other close is allowed and the page holding that
 * session is killed later on the main thread. Updates that point at user-script addresses are
 * refused.
 */
package cn.obsavan.gecko

import cn.obsavan.page.web.gecko.火狐桥接
import org.mozilla.geckoview.AllowOrDeny
import org.mozilla.geckoview.GeckoResult
import org.mozilla.geckoview.GeckoSession
import org.mozilla.geckoview.WebExtension

/** 绑定扩展的会话级委托（[WebExtension.SessionTabDelegate]），处理扩展对标签页的关闭与更新请求：
     *  - onCloseTab：把 session 匹配到对应的页面并 kill（锁定的父网页除外）
     *  - onUpdateTab：拒绝导航到用户脚本地址，其余放行
     */
    class TabCloseDelegate : WebExtension.SessionTabDelegate {

        /**
         * The kill is only posted to the main handler, so allow is returned before the page is
         * looked up or killed.
         */
        override fun onCloseTab(extension: WebExtension?, session: GeckoSession): GeckoResult<AllowOrDeny> {
            // 锁定的父网页是扩展 API 的身份来源，拒绝关闭且不触发 kill。
            if (session === 火狐扩展动作.lockedParentSession) {
                return GeckoResult.deny()
            }
            // 在主线程 kill 该会话对应的页面。
            火狐扩展动作.mainHandler.post { killPageOfSession(session) }
            return GeckoResult.allow()
        }

        override fun onUpdateTab(
            extension: WebExtension,
            session: GeckoSession,
            details: WebExtension.UpdateTabDetails,
        ): GeckoResult<AllowOrDeny> {
            // A null or blank url makes isUserScriptUrl return false, so an update without a new
            // address is allowed.
            val url = details.url
            // 拒绝导航到 .user.js / .user.css 用户脚本地址。
            if (火狐扩展动作.isUserScriptUrl(url)) return GeckoResult.deny()
            return GeckoResult.allow()
        }

        /** 找到该会话对应的页面并 kill。 */
        private fun killPageOfSession(session: GeckoSession) {
            // Pages are matched by session identity; if no listed page holds this session, nothing
            // is killed.
            火狐桥接
                .列举页()
                .firstOrNull { it.取会话() === session }
                ?.onKill()
        }
    }
