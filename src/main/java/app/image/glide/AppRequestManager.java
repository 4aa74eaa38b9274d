/*
 * Subclasses g so that the builders it creates are AppRequestBuilder instances and the options it
 * receives are AppRequestOptions. a(Class) is the factory. It builds an AppRequestBuilder from the
 * inherited fields a and b plus this manager, and loadObject and loadString call it with
 * Drawable.class before setting the model.
 */
package app.image.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.f;
import com.bumptech.glide.g;

import manager.RequestLifecycle;
import manager.RequestTreeNode;

public final class AppRequestManager extends g {
    public AppRequestManager(
            com.bumptech.glide.c_2 glide,
            RequestLifecycle lifecycle,
            RequestTreeNode treeNode,
            Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @CheckResult
    @NonNull
    public AppRequestBuilder<Bitmap> asBitmap() {
        return (AppRequestBuilder<Bitmap>) super.b();
    }

    @CheckResult
    @NonNull
    public AppRequestBuilder<Drawable> loadObject(final @Nullable Object model) {
        // The cast holds because a is overridden below to return a new AppRequestBuilder. E's
        // return value can be ignored because E returns the same builder.
        AppRequestBuilder<Drawable> builder = (AppRequestBuilder<Drawable>) a(Drawable.class);
        builder.E(model);
        return builder;
    }

    @CheckResult
    @NonNull
    public AppRequestBuilder<Drawable> loadString(final @Nullable String url) {
        AppRequestBuilder<Drawable> builder = (AppRequestBuilder<Drawable>) a(Drawable.class);
        builder.A = url;
        builder.C = true;
        return builder;
    }

    @Override
    @CheckResult
    @NonNull
    public f a(@NonNull Class resourceClass) {
        // Passes this manager as the builder's request manager.
        return new AppRequestBuilder<>(a, this, resourceClass, b);
    }

    @Override
    @CheckResult
    @NonNull
    public f b() {
        return (AppRequestBuilder) super.b();
    }

    // ---- 选项强转包装：确保背后是 AppRequestOptions ----
    @Override
    public void f(@NonNull com.bumptech.glide.request.d options) {
        if (options instanceof AppRequestOptions) {
            super.f(options);
            return;
        }
        // Any other options object is replaced by a new AppRequestOptions with it applied through
        // applyOptions, so both branches hand the superclass an AppRequestOptions.
        super.f(new AppRequestOptions().applyOptions(options));
    }
}
