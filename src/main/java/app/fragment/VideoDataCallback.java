/*
 * Casts each received value to String and hands it to VideoParserWebView.ignoreJsResult; a
 * non-String value throws ClassCastException.
 */
package app.fragment;

import android.webkit.ValueCallback;

import cn.obsavan.page.ivue.VideoParserWebView;

public final class VideoDataCallback implements ValueCallback {
    @Override
    public final void onReceiveValue(Object value) {
        VideoParserWebView.ignoreJsResult((String) value);
    }
}
