/*
 * Passes a string key to QvPuTongLieBiao.jumpToPage for the owner and returns its result. A
 * non-String argument throws ClassCastException.
 */
package cn.obsavan.extend.studio.mk._list.LieBiao;

import functions.ValueCallback2;

public final class PuTongLieBiaoMapper implements ValueCallback2 {
    public final QvPuTongLieBiao owner;

    public PuTongLieBiaoMapper(QvPuTongLieBiao owner) {
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object getKey) {
        return QvPuTongLieBiao.jumpToPage(this.owner, (String) getKey);
    }
}
