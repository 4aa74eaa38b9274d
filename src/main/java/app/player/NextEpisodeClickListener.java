/*
 * Handles two player buttons. Action 0 toggles full screen. Any other action plays the next
 * playlist item by passing the current position plus one to the playlist's item click listener.
 */
package app.player;

import android.view.View;

import com.blankj.utilcode.util.ToastUtils;

public final class NextEpisodeClickListener implements View.OnClickListener {
    public final int action;
    public final PlayerControlView view;

    public NextEpisodeClickListener(PlayerControlView playerControlView, int action) {
        this.action = action;
        this.view = playerControlView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        int action = this.action;
        PlayerControlView controlView = this.view;
        switch (action) {
            case 0:
                controlView.toggleFullScreen();
                return;
            default:
                // At the last index a toast is shown instead. Example: with 10 items, position 9
                // shows the toast and position 3 sends 4 to the listener.
                if (controlView.getListPlayList().getCutPlayItemPositoin() == controlView.getListPlayList().getList().size() - 1) {
                    ToastUtils.showShort("已经是最后一集啦");
                    return;
                }
                kotlin.jvm.functions.Function1<Integer, kotlin.Unit> onItemClickListener = controlView.getListPlayList().getOnItemClickListener();
                // Without an item click listener the click does nothing.
                if (onItemClickListener == null) {
                    return;
                }
                onItemClickListener.invoke(Integer.valueOf(controlView.getListPlayList().getCutPlayItemPositoin() + 1));
                return;
        }
    }
}
