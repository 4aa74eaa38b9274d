package app.player;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.blankj.utilcode.util.AppUtils;

import xyz.doikki.videoplayer.util.PlayerUtils;

/**
 * Action 0 restarts the controls' fade-out and shows the setup view. Other values adjust
 * orientation. When tiny mode and full screen hold and the app is in the background, they also
 * relaunch the current activity class.
 */
public final class FullscreenClickListener implements View.OnClickListener {
    public final int action;
    public final PlayerControlView view;

    public FullscreenClickListener(PlayerControlView playerControlView, int action) {
        this.action = action;
        this.view = playerControlView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int action = this.action;
        PlayerControlView controlView = this.view;
        switch (action) {
            case 0:
                controlView.startFadeOut();
                controlView.getSetupView().setVisibility(View.VISIBLE);
                return;
            default:
                Activity activity = PlayerUtils.scanForActivity(controlView.getContext());
                Activity aty = PlayerUtils.scanForActivity(controlView.getContext());
                controlView.adjustForOrientation(aty);
                if (controlView.getTinyScreen() && controlView.dkplayer.isFullScreen()) {
                    if (!AppUtils.isAppForeground()) {
                        Class<?> cls = activity.getClass();
                        Intent intent = new Intent(activity, cls);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a
                        // context that may not be on an existing task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
