package app.player;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.blankj.utilcode.util.AppUtils;

import xyz.doikki.videoplayer.util.PlayerUtils;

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
                controlView.setTinyScreen(!controlView.getTinyScreen());
                if (controlView.getTinyScreen()) {
                    if (controlView.dkplayer.isFullScreen()) {
                        Activity aty = PlayerUtils.scanForActivity(controlView.getContext());
                        controlView.adjustForOrientation(aty);
                    }
                    // Entering tiny mode adjusts orientation only in full screen, then reports
                    // screen mode 12 to the holder.
                    controlView.getCallbackListener().setScreenMode(12);
                } else {
                    // Leaving tiny mode refreshes the screen mode, then relaunches the current
                    // activity class in a new task when the app is in the background.
                    controlView.onPlayerStateChanged(controlView.dkplayer.getCurrentPlayerState());
                    Activity activity = PlayerUtils.scanForActivity(controlView.getContext());
                    if (!AppUtils.isAppForeground()) {
                        Class<?> cls = activity.getClass();
                        Intent intent = new Intent(activity, cls);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                }
                return;
            default:
                // Any other action passes the inverse of isLocked to setLocked, toggling the lock.
                controlView.setLocked(controlView.isLocked() ^ true);
                return;
        }
    }
}
