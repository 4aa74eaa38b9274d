/*
 * Subclasses d so that its chainable option methods return AppRequestOptions. Each override calls
 * the inherited method and casts the result, which throws ClassCastException if that result is not
 * an AppRequestOptions. j is the exception: it sets the inherited flag r and returns this without
 * calling the superclass. applyOptions exposes the inherited a under a typed name, and
 * AppRequestManager.f uses it to convert an options object of another type.
 */
package app.image.glide;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.j_2;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import options.LoadOption;
import transform.ImageTransform;

/**
 * The class and all its overrides are final, so no subclass can change what these casts receive.
 */
public final class AppRequestOptions extends com.bumptech.glide.request.d {

  @Override
  @CheckResult
  @NonNull
  public final com.bumptech.glide.request.a_2 a(@NonNull com.bumptech.glide.request.a_2 other) {
    return (AppRequestOptions) super.a(other);
  }

  @Override
  @NonNull
  public final com.bumptech.glide.request.a_2 b() {
    return (AppRequestOptions) super.b();
  }

  @Override
  @CheckResult
  public final com.bumptech.glide.request.a_2 c_5() {
    return (AppRequestOptions) super.c_5();
  }

  @Override
  @CheckResult
  public final Object clone() {
    // Uses the same inherited c_5 as the c_5 override. Because the declared type is Object, the
    // caller must cast the result back.
    return (AppRequestOptions) super.c_5();
  }

  @Override
  @CheckResult
  @NonNull
  public final com.bumptech.glide.request.a_2 d(@NonNull Class resourceClass) {
    return (AppRequestOptions) super.d(resourceClass);
  }

  @Override
  @CheckResult
  @NonNull
  public final com.bumptech.glide.request.a_2 e(@NonNull j_2 strategy) {
    return (AppRequestOptions) super.e(strategy);
  }

  @Override
  @CheckResult
  @NonNull
  public final com.bumptech.glide.request.a_2 g(@NonNull DownsampleStrategy strategy) {
    return (AppRequestOptions) super.g(strategy);
  }

  @Override
  @CheckResult
  @NonNull
  public final com.bumptech.glide.request.a_2 h(@DrawableRes int resourceId) {
    return (AppRequestOptions) super.h(resourceId);
  }

  @Override
  @NonNull
  public final com.bumptech.glide.request.a_2 j() {
    // Sets r on this object and returns it, so the result is always the receiver itself.
    r = true;
    return this;
  }

  @Override
  @CheckResult
  @NonNull
  public final com.bumptech.glide.request.a_2 k() {
    return (AppRequestOptions) super.k();
  }

  @Override
  @CheckResult
  @NonNull
  public final com.bumptech.glide.request.a_2 l() {
    return (AppRequestOptions) super.l();
  }

  @Override
  @CheckResult
  @NonNull
  public final com.bumptech.glide.request.a_2 m() {
    return (AppRequestOptions) super.m();
  }

  @Override
  @CheckResult
  @NonNull
  public final com.bumptech.glide.request.a_2 o(int width, int height) {
    return (AppRequestOptions) super.o(width, height);
  }

  @Override
  @CheckResult
  @NonNull
  public final com.bumptech.glide.request.a_2 p(@NonNull Priority priority) {
    return (AppRequestOptions) super.p(priority);
  }

  @Override
  @CheckResult
  @NonNull
  public final com.bumptech.glide.request.a_2 s(@NonNull LoadOption option, @NonNull Object value) {
    return (AppRequestOptions) super.s(option, value);
  }

  @Override
  @CheckResult
  @NonNull
  public final com.bumptech.glide.request.a_2 t(@NonNull ImageTransform transformation) {
    return (AppRequestOptions) super.t(transformation);
  }

  @Override
  @CheckResult
  @NonNull
  public final com.bumptech.glide.request.a_2 u() {
    return (AppRequestOptions) super.u();
  }

  @Override
  @CheckResult
  @NonNull
  public final com.bumptech.glide.request.a_2 x() {
    return (AppRequestOptions) super.x();
  }

  @CheckResult
  @NonNull
  public final AppRequestOptions applyOptions(@NonNull com.bumptech.glide.request.d options) {
    // Calls super.a directly instead of the a override above. Both cast the same inherited call,
    // but this one is declared as AppRequestOptions, so callers need no cast.
    return (AppRequestOptions) super.a(options);
  }
}
