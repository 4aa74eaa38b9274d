/*
 * Passes choices from the player setup view to the control view's player. Every callback first
 * restarts the controls' fade-out.
 */
package app.player;

import android.content.Context;
import android.content.SharedPreferences;

import cn.obsavan.dkplayer.view.SetupView;

import cn.obsavan.toolutils.utils.AppContextHolder;

public final class SetupCallback implements SetupView.SetupListener {
    public final PlayerControlView view;

    public SetupCallback(PlayerControlView playerControlView) {
        this.view = playerControlView;
    }

    @Override // cn.obsavan.dkplayer.view.SetupView.SetupListener
    public final void onFrameChanged(int scaleType) {
        PlayerControlView controlView = this.view;
        controlView.startFadeOut();
        // The scale type is passed to the player as given.
        controlView.dkplayer.setScreenScaleType(scaleType);
    }

    @Override // cn.obsavan.dkplayer.view.SetupView.SetupListener
    public final void onSpeedChanged(float speed) {
        PlayerControlView controlView = this.view;
        controlView.startFadeOut();
        // The speed is stored as a string under its key in the private conf_player preferences.
        String value = String.valueOf(speed);
        try {
            SharedPreferences.Editor edit = AppContextHolder.getApplication().getSharedPreferences("conf_player", Context.MODE_PRIVATE).edit();
            edit.putString("倍速", value);
            edit.apply();
        } catch (Exception unused) {
            // If saving fails, the key is removed instead.
            SharedPreferences.Editor edit2 = AppContextHolder.getApplication().getSharedPreferences("conf_player", Context.MODE_PRIVATE).edit();
            edit2.remove("倍速").apply();
        }
        // The speed is applied and reported to the holder whether or not saving worked.
        controlView.dkplayer.setSpeed(speed);
        controlView.getCallbackListener().onSpeedChanged(speed);
    }

    @Override // cn.obsavan.dkplayer.view.SetupView.SetupListener
    public final void onTouch() {
        this.view.startFadeOut();
    }
}
