/*
 * Runnable that tints the tiny-mode button with the select color when tiny is true and white
 * otherwise. It then replays the player's current state into the control view so the other
 * controls match.
 */
package app.player;

import android.content.res.ColorStateList;

import cn.obsavan.mbrowser.R;
import com.blankj.utilcode.util.ColorUtils;

public final class TinyTintUpdater implements Runnable {
    public final PlayerControlView view;
    public final boolean tiny;

    public TinyTintUpdater(PlayerControlView playerControlView, boolean tiny) {
        this.view = playerControlView;
        this.tiny = tiny;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PlayerControlView view = this.view;
        view.getBtnTiny().setImageTintList(ColorStateList.valueOf(!tiny ? ColorUtils.getColor(R.color.white) : ColorUtils.getColor(R.color.select)));
        // Passes the current state back through the view's own state handler.
        view.onPlayerStateChanged(view.dkplayer.getCurrentPlayerState());
    }
}
