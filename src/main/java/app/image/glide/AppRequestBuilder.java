/*
 * Subclasses f so that its chainable methods hand back this builder type. Every override except E
 * calls the inherited method of the same or a sibling name and casts the result to
 * AppRequestBuilder. E skips the superclass: it writes the model into the inherited fields A and C
 * and returns this. withDiskCacheStrategy and withDrawableRes are typed entry points that call the
 * inherited e and h directly.
 */
package app.image.glide;

import android.content.Context;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.f;
import com.bumptech.glide.g;
import com.bumptech.glide.load.engine.j_2;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import options.LoadOption;
import transform.ImageTransform;

public final class AppRequestBuilder<TranscodeType> extends f<TranscodeType> {

    public AppRequestBuilder(
            com.bumptech.glide.c_2 glide,
            g requestManager,
            Class transcodeClass,
            Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    @CheckResult
    @NonNull
    public f<TranscodeType> y_2(
            @NonNull com.bumptech.glide.request.a_2 other) {
        // The cast throws ClassCastException unless the inherited y_2 returns an
        // AppRequestBuilder, for example this or an object of the same runtime class; every cast
        // override below depends on the same rule.
        return (AppRequestBuilder<TranscodeType>) super.y_2(other);
    }

    @Override
    @CheckResult
    public f<TranscodeType> z_2() {
        return (AppRequestBuilder<TranscodeType>) super.z_2();
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> o(int width, int height) {
        // Only this override narrows its declared return type to AppRequestBuilder, so a chain can
        // go on to withDiskCacheStrategy or withDrawableRes without a cast.
        return (AppRequestBuilder<TranscodeType>) super.o(width, height);
    }

    // model
    @CheckResult
    @NonNull
    @Override
    public f<TranscodeType> E(final @Nullable Object model) {
        // Changes this builder in place and always returns the same object;
        // AppRequestManager.loadString writes these two fields directly instead of calling E.
        this.A = model;
        this.C = true;
        return this;
    }

    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> withDiskCacheStrategy(@NonNull j_2 diskCacheStrategy) {
        // Calls super.e and not the e override below; both end in the same inherited call and the
        // same cast, but this one is declared as AppRequestBuilder.
        return (AppRequestBuilder<TranscodeType>) super.e(diskCacheStrategy);
    }

    @CheckResult
    @NonNull
    public AppRequestBuilder<TranscodeType> withDrawableRes(@DrawableRes int resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.h(resourceId);
    }

    @Override
    @CheckResult public @NonNull com.bumptech.glide.request.a_2 h(@DrawableRes int resourceId) { return (AppRequestBuilder<TranscodeType>) super.h(resourceId); }
    @Override
    @CheckResult public @NonNull com.bumptech.glide.request.a_2 e(@NonNull j_2 diskCacheStrategy) { return (AppRequestBuilder<TranscodeType>) super.e(diskCacheStrategy); }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.request.a_2 a(@NonNull com.bumptech.glide.request.a_2 other) {
        // Routed to the inherited y_2 rather than an inherited a, so a behaves like y_2 for the
        // same argument.
        return (AppRequestBuilder<TranscodeType>) super.y_2(other);
    }

    @Override
    @CheckResult
    public com.bumptech.glide.request.a_2 c_5() {
        // c_5, clone and z_2 all end in the inherited z_2, so they return the same kind of result.
        return (AppRequestBuilder<TranscodeType>) super.z_2();
    }

    @Override
    @CheckResult
    public Object clone() {
        // Declared as Object, so callers must cast the returned builder themselves.
        return (AppRequestBuilder<TranscodeType>) super.z_2();
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.request.a_2 d(@NonNull Class decodeClass) {
        return (AppRequestBuilder<TranscodeType>) super.d(decodeClass);
    }


    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.request.a_2 g(@NonNull DownsampleStrategy downsampleStrategy) {
        return (AppRequestBuilder<TranscodeType>) super.g(downsampleStrategy);
    }


    @CheckResult
    @Override
    public @NonNull com.bumptech.glide.request.a_2 k() {
        return (AppRequestBuilder<TranscodeType>) super.k();
    }

    @CheckResult
    @Override
    public @NonNull com.bumptech.glide.request.a_2 l() {
        return (AppRequestBuilder<TranscodeType>) super.l();
    }

    @CheckResult
    @Override
    public @NonNull com.bumptech.glide.request.a_2 m() {
        return (AppRequestBuilder<TranscodeType>) super.m();
    }

    @CheckResult
    @Override
    public @NonNull com.bumptech.glide.request.a_2 s(@NonNull LoadOption option, @NonNull Object value) {
        return (AppRequestBuilder<TranscodeType>) super.s(option, value);
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.request.a_2 t(@NonNull ImageTransform transformation) {
        return (AppRequestBuilder<TranscodeType>) super.t(transformation);
    }


    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.request.a_2 p(@NonNull Priority priority) {
        return (AppRequestBuilder<TranscodeType>) super.p(priority);
    }


    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.request.a_2 x() {
        return (AppRequestBuilder<TranscodeType>) super.x();
    }

    @CheckResult
    @NonNull
    @Override
    public com.bumptech.glide.request.a_2 u() {
        return (AppRequestBuilder<TranscodeType>) super.u();
    }
}
