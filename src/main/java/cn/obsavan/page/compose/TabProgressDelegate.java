/*
 * Progress delegate that drives an ExtensionPopupState from the page load events of a
 * GeckoSession. When any moz-extension: page starts, it sets the 拦截新开 flag and remembers the first
 * non-options page address. On a successful stop while the popup shows and that flag is set, it
 * moves a loading state to opened, marks the parent session as the active tab and injects a script
 * into the popup session.
 */
package cn.obsavan.page.compose;

import android.net.Uri;

import cn.obsavan.gecko.火狐扩展动作;

import app.text.ErrorLogger;

import kotlin.Result;
import kotlin.Unit;

import org.mozilla.geckoview.GeckoSession;
import kotlin.text.StringsKt;

public final class TabProgressDelegate implements GeckoSession.ProgressDelegate {
    public final ExtensionPopupState tabState;

    public TabProgressDelegate(ExtensionPopupState popupController) {
        this.tabState = popupController;
    }

    public final void onPageStart(GeckoSession session, String url) {
        // The scheme check ignores case; other URLs leave the state untouched.
        if (StringsKt.startsWith(url, "moz-extension:", true)) {
            ExtensionPopupState popupController = this.tabState;
            popupController.set拦截新开(true);
            String baseUrl = StringsKt.substringBefore(StringsKt.substringBefore(url, '#', url), '?', StringsKt.substringBefore(url, '#', url));
            // An address is stored only while the stored one is blank, so the first one wins.
            // Paths containing options.html, in any case, are never recorded.
            if (StringsKt.isBlank(popupController.get当前地址()) && !StringsKt.contains(baseUrl, "options.html", true)) {
                popupController.set当前地址(baseUrl);
            }
        }
    }

    public final void onPageStop(GeckoSession session, boolean success) {
        GeckoSession it;
        ExtensionPopupState popupController = this.tabState;
        // Moves to OpenedState only from a LoadingState, so a later page stop cannot overwrite a
        // state that has already moved on.
        if (popupController.get显示中() && success && popupController.get拦截新开() && (popupController.get原生状态() instanceof LoadState.LoadingState)) {
            LoadState.OpenedState OpenedState = LoadState.OpenedState.INSTANCE;
            popupController.set原生状态(OpenedState);
        }
        if (popupController.get显示中() && success && popupController.get拦截新开()) {
            GeckoSession geckoSession = popupController.get父会话();
            if (geckoSession != null) {
                火狐扩展动作.INSTANCE.设为活动标签(geckoSession, true);
            }
            GeckoSession it2 = popupController.get会话();
            if (it2 != null) {
                it = it2;
                // Routes "newTab" runtime messages to in-page navigation and reports the page background colour
                String injectJs = "(function(){\n  if (!window.__mbOpenTab) {\n    window.__mbOpenTab = true;\n    function openUrl(u){ if (!u) return; try { location.assign(u); } catch (e) {} }\n    function wrap(api){\n      if (!api || typeof api.sendMessage !== \"function\" || api.sendMessage.__mb) return;\n      var orig = api.sendMessage.bind(api);\n      var wrapped = function(msg, a, b){\n        if (msg && msg.method === \"newTab\" && msg.url) {\n          openUrl(msg.url);\n          var cb = typeof a === \"function\" ? a : (typeof b === \"function\" ? b : null);\n          if (cb) try { cb({ tabId: 1 }); } catch (e) {}\n          return;\n        }\n        return orig.apply(null, arguments);\n      };\n      wrapped.__mb = true;\n      api.sendMessage = wrapped;\n    }\n    wrap(window.chrome && chrome.runtime);\n    wrap(window.browser && browser.runtime);\n  }\n  function parseBg(c){\n    if (!c || c === 'transparent' || c === 'rgba(0, 0, 0, 0)' || c === 'rgba(0,0,0,0)') return null;\n    return c;\n  }\n  function toHex(c){\n    var m = String(c).match(/rgba?\\(\\s*(\\d+)\\s*[, ]\\s*(\\d+)\\s*[, ]\\s*(\\d+)/i);\n    if (!m) return 'ffffff';\n    function h(n){ n = (+n)|0; if (n<0) n=0; if (n>255) n=255; return (n<16?'0':'')+n.toString(16); }\n    return h(m[1])+h(m[2])+h(m[3]);\n  }\n  function pickBg(){\n    var nodes = [document.documentElement, document.body];\n    try {\n      var kids = document.body && document.body.children;\n      if (kids) {\n        var n = Math.min(kids.length, 5);\n        for (var i = 0; i < n; i++) nodes.push(kids[i]);\n      }\n    } catch (e) {}\n    for (var i = 0; i < nodes.length; i++) {\n      if (!nodes[i]) continue;\n      try {\n        var c = parseBg(getComputedStyle(nodes[i]).backgroundColor);\n        if (c) return toHex(c);\n      } catch (e) {}\n    }\n    return 'ffffff';\n  }\n  function reportBg(){\n    try { location.assign('mbrowser-popup-bg:' + pickBg()); } catch (e) {}\n  }\n  reportBg();\n  setTimeout(reportBg, 120);\n  setTimeout(reportBg, 480);\n})();".replace('\n', ' ');
                try {
                    // The source has its newlines replaced with spaces and is percent-encoded, so
                    // it fits in one javascript: URI. A load failure is logged and not rethrown.
                    it.loadUri("javascript:" + Uri.encode(injectJs));
                } catch (Throwable th) {
                    ErrorLogger.logError(th);
                }
            }
        }
    }
}
