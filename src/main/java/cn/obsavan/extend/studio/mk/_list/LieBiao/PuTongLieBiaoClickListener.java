/*
 * Click handler that calls QvPuTongLieBiao.onJumpClick in mode 0 and onPrevClick in any other
 * mode, passing the owner and the clicked view.
 */
package cn.obsavan.extend.studio.mk._list.LieBiao;

import android.view.View;

public final class PuTongLieBiaoClickListener implements View.OnClickListener {
    public final int mode;

    public final QvPuTongLieBiao owner;

    public PuTongLieBiaoClickListener(QvPuTongLieBiao owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                QvPuTongLieBiao.onJumpClick(owner,view);
                break;
            default:
                QvPuTongLieBiao.onPrevClick(owner,view);
                break;
        }
    }
}
