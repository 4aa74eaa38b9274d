package app.player;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.blankj.utilcode.util.g0;

/**
 * Action 0 calls j() and shows the setup view. Other values adjust orientation. When tiny mode,
 * dkplayer.t and g0.g_2.f all hold, they also relaunch the current activity class.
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
                controlView.j();
                controlView.getSetupView().setVisibility(0);
                return;
            default:
                Activity activity = se.c_2.c(controlView.getContext());
                Activity aty = se.c_2.c(controlView.getContext());
                controlView.adjustForOrientation(aty);
                if (controlView.tinyScreen && controlView.dkplayer.t) {
                    if (g0.g_2.f) {
                        Class<?> cls = activity.getClass();
                        Intent intent = new Intent(activity, cls);
                        // 268435456 is FLAG_ACTIVITY_NEW_TASK. It lets startActivity run from a
                        // context that may not be on an existing task.
                        intent.addFlags(268435456);
                        activity.startActivity(intent);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
