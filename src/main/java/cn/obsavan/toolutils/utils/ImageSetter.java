/*
 * Runnable that sets a stored bitmap on an image view when run, so the update can be posted to the
 * UI thread, as CacheImageTarget does.
 */
package cn.obsavan.toolutils.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片设置类
 */
public final class ImageSetter implements Runnable {
    public final int mode;
    public final ImageView imageView;
    public final Bitmap bitmap;

    public ImageSetter(ImageView imageView, Bitmap bitmap, int mode) {
        this.mode = mode;
        this.imageView = imageView;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        // Every mode value, 0 included, sets the bitmap.
        switch (this.mode) {
            case 0:
            default:
                this.imageView.setImageBitmap(this.bitmap);
                break;
        }
    }
}
