/*
 * Gives the video player library a new MediaSourcePlayer for each player it creates. That is the
 * player class MediaPlayerView.prepareDataSource needs to hand over a MediaSource.
 */
package app.player;

import android.content.Context;

import exo.media.MediaSourcePlayer;

import xyz.doikki.videoplayer.player.AbstractPlayer;

public final class PlayerFactory extends xyz.doikki.videoplayer.player.PlayerFactory<AbstractPlayer> {
    @Override
    public final AbstractPlayer createPlayer(Context context) {
        return new MediaSourcePlayer(context);
    }
}
