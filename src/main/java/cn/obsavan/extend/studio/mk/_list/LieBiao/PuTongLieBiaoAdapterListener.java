package cn.obsavan.extend.studio.mk._list.LieBiao;

import android.view.View;

import com.bumptech.glide.load.model.Headers;

import java.util.Map;

/**
 * onItemClick casts owner to QvPuTongLieBiao, while getHeaders casts it to ListImageAdapter. Each method
 * works only when owner has the type it needs.
 */
public final class PuTongLieBiaoAdapterListener implements com.chad.library.adapter.base.listener.OnItemClickListener, Headers {
    public final Object owner;

    public PuTongLieBiaoAdapterListener(Object owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
        ((QvPuTongLieBiao) owner).openItemUrl(position);
    }

    @Override
    public final Map getHeaders() {
        return ((ListImageAdapter) owner).headers;
    }
}
