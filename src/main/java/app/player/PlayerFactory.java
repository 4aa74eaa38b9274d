package app.player;

import android.content.Context;

import exo.media.MediaSourcePlayer;

/**
 * Returns a new MediaSourcePlayer for the given context on every call.
 */
public final class PlayerFactory extends qe.f {
    @Override // qe.f
    public final qe.a_2 a(Context context) {
        return new MediaSourcePlayer(context);
    }
}
