package cn.obsavan.extend.studio.mk._list.LieBiao;

import android.view.View;

import loader.ViewTarget;

import java.util.Map;

/**
 * n casts owner to QvPuTongLieBiao, while getHeaders casts it to ListImageAdapter. Each method
 * works only when owner has the type it needs.
 */
public final class PuTongLieBiaoAdapterListener implements com.chad.library.adapter.base.d.c_2, ViewTarget {
    public final Object owner;

    public PuTongLieBiaoAdapterListener(Object owner) {
        this.owner = owner;
    }

    @Override
    public final void n(com.chad.library.adapter.base.d adapter, View view, int position) {
        QvPuTongLieBiao$onInit$2.onItemClick((QvPuTongLieBiao) owner, adapter, view, position);
    }

    @Override
    public final Map getHeaders() {
        return ((ListImageAdapter) owner).headers;
    }
}
