/*
 * On each invocation, calls QvPuTongLieBiao.reloadFromStart for the owner and returns its result.
 */
package cn.obsavan.extend.studio.mk._list.LieBiao;

import functions.Action;

public final class PuTongLieBiaoSupplier implements Action {
    public final QvPuTongLieBiao owner;

    public PuTongLieBiaoSupplier(QvPuTongLieBiao owner) {
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        return QvPuTongLieBiao.reloadFromStart(this.owner);
    }
}
