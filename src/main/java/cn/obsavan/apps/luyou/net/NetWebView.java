/*
 * Wraps a hidden WebView that runs pages with JavaScript and DOM storage on and network images
 * blocked, and hands page source back through a JavaScript bridge. Script in the page calls
 * local_obj.showSource, which forwards the HTML to the adapter. Progress and title events are
 * received but ignored.
 */
package cn.obsavan.apps.luyou.net;

import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import org.jetbrains.annotations.NotNull;

/**
 * 工具类获取页面源码，实质上是隐藏的浏览器
 */
public final class NetWebView {
    @NotNull
    public final WebView webView;

    @NotNull
    public final NetCallbackAdapter callback;

    public NetWebView(@NotNull AppCompatActivity activity, @NotNull NetCallbackAdapter callback) {
        this.callback = callback;
        this.webView = new WebView(activity);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setBlockNetworkImage(true);
        // The bridge is an inner instance so it can reach this object's callback.
        this.webView.addJavascriptInterface(this.new JsBridge(), "local_obj");
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setAllowFileAccess(false);
        // Pages always load from the network.
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webView.getSettings().setSupportMultipleWindows(true);
        this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        this.webView.setWebChromeClient(new WebChromeHandler());
        this.webView.setWebViewClient(new CustomWebViewClient(this));
    }

    public final class WebChromeHandler extends WebChromeClient {

        @Override
        public final void onProgressChanged(@NotNull WebView view, int newProgress) {
        }

        @Override
        public final void onReceivedTitle(@NotNull WebView view, @NotNull String title) {
        }

    }

    public final class JsBridge {

        @JavascriptInterface
        public final void showSource(@NotNull String html) {
            // Arguments follow the kind-0 adapter's contract: state 0, the HTML as text and a null
            // header map, which ends in onSuccess(html, null). This runs on the WebView's
            // JavaScript bridge thread rather than the main thread.
            NetWebView.this.callback.invoke(0, html, null);
        }
    }
}
