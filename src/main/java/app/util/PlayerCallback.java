/*
 * Callback holding a VideoPlayerView and an int, whose constructor choice decides which static
 * VideoPlayerView call invoke makes with its argument.
 */
package app.util;

import androidx.appcompat.app.AppCompatActivity;

import cn.wellalix.frame.vue.videoplayer.VideoPlayerView;

import functions.ValueCallback2;

public final class PlayerCallback implements ValueCallback2 {
    // Selects which of the two callbacks this instance runs.
    public final int kind;
    public final int index;
    public final VideoPlayerView player;

    /**
     * Kind 0: the argument must be an AppCompatActivity.
     */
    public PlayerCallback(int index, VideoPlayerView player) {
        this.kind = 0;
        this.index = index;
        this.player = player;
    }

    @Override // functions.ValueCallback2
    public final Object invoke(Object obj2) {
        switch (this.kind) {
            case 0:
                return VideoPlayerView.selectPlayCode(this.index, this.player, (AppCompatActivity) obj2);
            default:
                return VideoPlayerView.startPlayAt(this.player, this.index, ((Integer) obj2).intValue());
        }
    }

    /**
     * Kind 1: the argument must be an Integer, passed with index to startPlayAt.
     */
    public PlayerCallback(VideoPlayerView videoPlayerView, int i3) {
        this.kind = 1;
        this.player = videoPlayerView;
        this.index = i3;
    }
}
