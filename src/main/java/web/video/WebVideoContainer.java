/*
 * Hosts a web page's full-screen video and drives it through the gesture layout. The inner
 * WebGestureView turns gesture callbacks into JavaScript run in the page against a global
 * videoObj, which injectVideoScript selects and reports on. The container passes every touch to
 * the gesture view while still letting its children receive it.
 */
package web.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.compose.foundation.layout.t;

import cn.wellalix.page.web.WebKt;
import cn.wellalix.page.web.c.WebMx;
import cn.obsavan.page.web.WebLoadData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressLint("ClickableViewAccessibility")
public final class WebVideoContainer extends FrameLayout {
    /// 视频视图
    @Nullable
    public View videoView;
    /// 当前视频播放位置
    public int currentPosition;
    /// 视频总时长
    public int duration;
    /// 视频手势控制器
    @Nullable
    public WebGestureView gestureView;
    @Nullable
    public WebKt web;

    public WebVideoContainer(Context context) {
        super(context);
    }

    public final class WebGestureView extends VideoGestureLayout {

        public WebGestureView(@NotNull Context context) {
            super(context);
        }

        /**
         * The fields are held in seconds and scaled to the milliseconds the base class expects,
         * e.g. 95 becomes 95,000.
         */
        @Override
        public int getCurrentPosition() {
            return currentPosition * 1000;
        }

        @Override
        public int getDuration() {
            return duration * 1000;
        }

        @Override
        public final boolean onFling(@Nullable MotionEvent e1, @NotNull MotionEvent e2, float velocityX, float velocityY) {
            e2.getClass();
            return false;
        }

        /**
         * The speed string is concatenated into the script as a number, so it must be a plain
         * numeric literal such as 3.0.
         */
        @Override
        public final void setPlaybackRate(@NotNull String speed) {
            speed.getClass();

            WebKt web = WebVideoContainer.this.getMWeb();
            // The script runs only when a web view is attached; otherwise the call does nothing.
            if(web != null){
                web.evaluateJavascript("if(videoObj != null) videoObj.playbackRate="+speed);
            }
        }

        /**
         * Integer division drops the sub-second part, e.g. 95,800 ms seeks to 95 s.
         */
        @Override
        public final void seekTo(long time) {
            WebKt web = WebVideoContainer.this.getMWeb();
            if(web != null){
                web.evaluateJavascript("if(videoObj != null) videoObj.currentTime = "+(time/1000));
            }
        }

        @Override
        public final void togglePlayPause() {
            WebKt web = WebVideoContainer.this.getMWeb();
            if(web != null){
                web.evaluateJavascript("if(videoObj != null){ if(videoObj.paused) videoObj.play(); else videoObj.pause(); }");
            }
        }

    }

    /**
     * Passes each event to the gesture view before the children see it, and returns the
     * FrameLayout default so the children still receive the event.
     */
    @Override
    public final boolean onInterceptTouchEvent(@Nullable MotionEvent event) {
        VideoGestureLayout mVideoView = this.gestureView;
        if (mVideoView != null) {
            event.getClass();
            mVideoView.onTouchEvent(event);
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Ignores children's requests to stop interception, so onInterceptTouchEvent keeps feeding the
     * gesture view for the whole gesture.
     */
    @Override
    public final void requestDisallowInterceptTouchEvent(boolean z) {
    }

    /**  向页面注入js脚本 获取视频的宽度、高度、播放地址、视频长度、视频当前播放位置*/
    public final void injectVideoScript() {
        WebKt web = this.web;
        if (web != null) {
            WebLoadData webData = web.getWebData();
            if(webData != null){
                WebMx mx = webData.getMWebMx();
                if(mx != null){
                    // The page's WebMx gets its video info listener before the script runs.
                    mx.setVideoInfoListener(new t(this, 7));
                }
            }

        }

        WebKt web2 = this.web;
        if (web2 != null) {
            // The script detaches any earlier timeupdate handler and picks the fullscreen element
            // if it is a video, else the widest video inside it, else the widest video in the
            // document. It reports 'error' or a JSON of size, source, duration and rate through
            // webmx.videoInfo, then reports the floored currentTime through webmx.videoProgress on
            // every timeupdate.
            web2.evaluateJavascript("""
            var videoObj = null;
            if (window.__mxProgressVideo && window.__mxProgressHandler) {
                window.__mxProgressVideo.removeEventListener("timeupdate", window.__mxProgressHandler);
                window.__mxProgressVideo = null;
                window.__mxProgressHandler = null;
            }
            function __mxPickVideo(root) {
                if (!root) return;
                if (root.tagName === 'VIDEO') {
                    videoObj = root;
                    return;
                }
                var list = root.getElementsByTagName ? root.getElementsByTagName('video') : [];
                for (var i = 0; i < list.length; i++) {
                    var el = list[i];
                    if (videoObj === null || el.clientWidth > videoObj.clientWidth) videoObj = el;
                }
            }
            __mxPickVideo(document.fullscreenElement || document.webkitFullscreenElement);
            if (videoObj === null) __mxPickVideo(document);
            if (videoObj === null) {
                if (window.webmx) window.webmx.videoInfo('error');
            } else {
                var json = {
                    'width' : videoObj.clientWidth,
                    'height' : videoObj.clientHeight,
                    'src' : videoObj.currentSrc,
                    'duration' : videoObj.duration,
                    'playbackRate' : videoObj.playbackRate
                };
                if (window.webmx) window.webmx.videoInfo(JSON.stringify(json));
                window.__mxProgressHandler = function(){
                    if (window.webmx) window.webmx.videoProgress(Math.floor(videoObj.currentTime || 0));
                };
                window.__mxProgressVideo = videoObj;
                videoObj.addEventListener("timeupdate", window.__mxProgressHandler);
            }""");
        }

    }

    @Nullable
    public final View getMVideoView() {
        return this.videoView;
    }

    @Nullable
    public final WebKt getMWeb() {
        return this.web;
    }

    public final void setMVideoView(@Nullable View view) {
        this.videoView = view;
    }

    public final void setMWeb(@Nullable WebKt web) {
        this.web = web;
    }
}
