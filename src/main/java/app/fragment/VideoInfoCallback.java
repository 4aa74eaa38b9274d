/*
 * Casts each received value to String and hands it to VideoParserWebView.ignoreJsValue; a
 * non-String value throws ClassCastException.
 */
package app.fragment;

import android.webkit.ValueCallback;

import cn.obsavan.page.ivue.VideoParserWebView;

public final class VideoInfoCallback implements ValueCallback {
    @Override
    public final void onReceiveValue(Object value) {
        VideoParserWebView.ignoreJsValue((String) value);
    }
}
