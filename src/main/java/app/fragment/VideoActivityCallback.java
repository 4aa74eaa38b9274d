/*
 * Adapts a VideoParserWebView step to a one-argument callback. The value is cast to
 * AppCompatActivity and passed with owner to pollLoadStateOnUi when kind is 0, or to scrollOnUi
 * for any other kind, and that method's result is returned.
 */
package app.fragment;

import androidx.appcompat.app.AppCompatActivity;

import cn.obsavan.page.ivue.VideoParserWebView;

import functions.ValueCallback2;

public final class VideoActivityCallback implements ValueCallback2 {
    public final int kind;
    public final VideoParserWebView owner;

    public VideoActivityCallback(VideoParserWebView owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object value) {
        switch (kind) {
            case 0:
                return VideoParserWebView.pollLoadStateOnUi(owner, (AppCompatActivity) value);
            default:
                return VideoParserWebView.scrollOnUi(owner, (AppCompatActivity) value);
        }
    }
}
