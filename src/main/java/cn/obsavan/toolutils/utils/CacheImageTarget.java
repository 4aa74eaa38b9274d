/*
 * Glide target that, once a bitmap is ready, saves it as a PNG file at path and then shows it in
 * the image view on the UI thread. Clearing the load puts the given placeholder drawable back into
 * the view.
 */
package cn.obsavan.toolutils.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 缓存图片目标
 */
public final class CacheImageTarget extends CustomTarget {
    public final String path;
    public final ImageView view;

    public CacheImageTarget(ImageView view, String path) {
        this.path = path;
        this.view = view;
    }

    /**
     * Clearing replaces the view's current image with the given placeholder.
     */
    @Override
    public final void onLoadCleared(Drawable drawable) {
        // 清空资源时移除当前图片
        this.view.setImageDrawable(drawable);
    }

    @Override
    public final void onResourceReady(Object obj, Transition transition) {
        Bitmap _bitmap = (Bitmap) obj;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 does not change the output. The whole encoded
        // image is held in memory and written to the path before the view is updated.
        _bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        FileIOUtils.writeFileFromIS(this.path, new ByteArrayInputStream(baos.toByteArray()));
        ThreadUtils.runOnUiThread(new ImageSetter(this.view, _bitmap, 0));
    }
}
