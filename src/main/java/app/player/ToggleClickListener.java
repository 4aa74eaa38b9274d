package app.player;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.blankj.utilcode.util.g0;

public final class ToggleClickListener implements View.OnClickListener {
    public final int action;
    public final PlayerControlView view;

    public ToggleClickListener(PlayerControlView playerControlView, int action) {
        this.action = action;
        this.view = playerControlView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int action = this.action;
        PlayerControlView controlView = this.view;
        switch (action) {
            case 0:
                // Tiny mode is flipped first, so the branch below tests the new state.
                controlView.setTinyScreen(!controlView.tinyScreen);
                if (controlView.tinyScreen) {
                    if (controlView.dkplayer.t) {
                        Activity aty = se.c_2.c(controlView.getContext());
                        controlView.adjustForOrientation(aty);
                    }
                    // Entering tiny mode adjusts orientation only when dkplayer.t is set, then
                    // passes 12 to stateHolder.c.
                    controlView.stateHolder.c(12);
                } else {
                    // Leaving tiny mode refreshes the screen mode, then relaunches the current
                    // activity class in a new task when g0.g_2.f is set.
                    controlView.onScreenModeChanged(controlView.dkplayer.getCurrentPlayerState());
                    Activity activity = se.c_2.c(controlView.getContext());
                    if (g0.g_2.f) {
                        Class<?> cls = activity.getClass();
                        Intent intent = new Intent(activity, cls);
                        intent.addFlags(268435456);
                        activity.startActivity(intent);
                    }
                }
                return;
            default:
                pe.b_2 gestureHandler = controlView.a;
                // Any other action passes the inverse of b.d to setLocked, toggling the lock.
                gestureHandler.b.setLocked(gestureHandler.b.d ^ true);
                return;
        }
    }
}
