package app.dispatch;

import app.text.LoadingPeriod;

import app.action2.UrlRouter;

import app.files.CommonUtils;
import app.files.ViewHelper;

import app.overlay.OverlayPermission;
import app.overlay.SecurityFragment;

import app.floatwindow.PermissionListener;

import app.video.SurfaceRenderer;

import editor2.StateView;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.TextView;

import androidx.camera.core.imagecapture.TakePictureManagerImpl;
import androidx.camera.core.processing.SurfaceEdge;
import androidx.camera.lifecycle.LifecycleCameraProviderImpl;
import androidx.compose.ui.platform.AbstractComposeView;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.media3.common.video.SurfaceHolderFrameWriter;
import androidx.recyclerview.widget.RecyclerView;

import cn.obsavan.extend.studio.mk._list.LieBiao.QvPuTongLieBiao;
import cn.obsavan.gecko.火狐运行时;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.HomePage;
import cn.obsavan.page.compose.ComposeWidgetsKt;
import cn.obsavan.page.extend.ExtendShopView;
import cn.obsavan.page.web.gecko.GeckoWebKt;

import com.github.ahmadaghazadeh.editor.widget.FastScrollerView;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.util.Assertions;

import org.mozilla.geckoview.GeckoRuntime;

/**
 * Runs one of 22 tasks chosen by kind. The target must be the type that kind casts to, and every
 * kind above 20 runs the surface release branch.
 */
public final class DispatchRunnable2 implements java.lang.Runnable {
    public final int kind;
    public final Object target;

    public DispatchRunnable2(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                LifecycleCameraProviderImpl.b((LifecycleCameraProviderImpl) this.target);
                return;
            case 1: {
                DefaultDrmSessionManager.d reference = (DefaultDrmSessionManager.d) this.target;
                // The body runs only while c is false and sets it true at the end, so a second run
                // does nothing.
                if (!reference.c) {
                    DrmSession session = reference.b;
                    if (session != null) {
                        session.b(reference.a);
                    }
                    // The reference is removed from its owner's list only after the session call.
                    // It is marked last, once both steps are done.
                    reference.this$0.l.remove(reference);
                    reference.c = true;
                }
                return;
            }
            case 2: {
                LoadingPeriod period = (LoadingPeriod) this.target;
                if (!period.released) {
                    // Nothing continues once the period is released. checkNotNull throws if the
                    // callback is null.
                    Assertions.checkNotNull(period.callback).continueLoading(period);
                }
                return;
            }
            case 3:
                AbstractComposeView.a((AbstractComposeView) this.target);
                return;
            case 4:
                ActivityCompat.a((Activity) this.target);
                return;
            case 5:
                ContentLoadingProgressBar.b((ContentLoadingProgressBar) this.target);
                return;
            case 6:
                SurfaceHolderFrameWriter.r((SurfaceHolder) this.target);
                return;
            case 7:
                QvPuTongLieBiao.refreshAdapter((QvPuTongLieBiao) this.target);
                return;
            case 8:
                火狐运行时.warmUpRuntime((GeckoRuntime) this.target);
                return;
            case 9: {
                var v = (ExtendShopView.CheckUpdateView)this.target;
                var tv = (TextView)v.emptyView.findViewById(R.id.text);
                tv.setText("没有可更新内容");
                return;
            }
            case 10:
                GeckoWebKt.update((GeckoWebKt)this.target);
                return;
            case 11:
                // Only the exact string "kernel" starts the kernel check. Every other value opens
                // the download route.
                if (((String) this.target).equals("kernel")) {
                    ComposeWidgetsKt.startKernelCheck();
                } else {
                    UrlRouter.openInApp("m:download");
                }
                return;
            case 12: {
                HomePage v = (HomePage)this.target;
                // Without the search frame nothing is reset. The cast below requires that frame's
                // parent to use RelativeLayout params.
                if (v.getFrameSearchdiv() != null) {
                    ViewHelper.setAlphaRecursive(v.getListView(), v.getDefaultAlpha());
                    ViewHelper.setAlphaRecursive(v.getLogoImg(), v.getDefaultAlpha());
                    ViewHelper.setAlphaRecursive(v.getFrameSearchdiv(), v.getDefaultAlpha());
                    var lp = (android.widget.RelativeLayout.LayoutParams)v.getFrameSearchdiv().getLayoutParams();
                    lp.bottomMargin = CommonUtils.dpToPx(10);
                    // The params are set again so the new 10dp bottom margin takes effect.
                    v.getFrameSearchdiv().setLayoutParams(lp);
                }
                return;
            }
            case 13:
                ((androidx.appcompat.widget.Toolbar)this.target).invalidateMenu();
                return;
            case 14:
                ((com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource)this.target).u();
                return;
            case 15:
                ((StateView)this.target).setState(3);
                return;
            case 16: {
                RecyclerView.Adapter adapter = ((cn.obsavan.page.ivue.listview.ListView)this.target).itemAdapter;
                // The adapter may not exist yet, in which case there is nothing to refresh.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            case 17:
                TakePictureManagerImpl.b((TakePictureManagerImpl) this.target);
                return;
            case 18: {
                SecurityFragment v = (SecurityFragment)this.target;
                android.app.Activity activity = v.getActivity();
                // With no activity attached nothing happens, and the fragment is not removed.
                if (activity != null) {
                    boolean hasOverlayPermission = OverlayPermission.hasOverlayPermission(activity);
                    ("PermissionFragment onActivityResult: " + hasOverlayPermission).toString();
                    PermissionListener listener = SecurityFragment.handler;
                    // The static handler gets the result only if one is registered. Either way the
                    // fragment then removes itself.
                    if (listener != null) {
                        if (hasOverlayPermission) {
                            listener.onGranted();
                        } else {
                            listener.onDenied("No permission exception. You need to turn on overlay permissions.");
                        }
                    }
                    // commitAllowingStateLoss lets the removal go through even after the activity
                    // state has been saved.
                    v.getFragmentManager().beginTransaction().remove((Fragment)v).commitAllowingStateLoss();
                }
                return;
            }
            case 19:
                SurfaceEdge.a((SurfaceEdge) this.target);
                return;
            case 20:
                ((FastScrollerView)this.target).setState(3);
                return;
            default: {
                SurfaceRenderer v = (SurfaceRenderer)this.target;
                Surface surface = v.surface;
                // listeners are told before the surface goes away
                if (surface != null) {
                    for (SurfaceRenderer.Listener listener : v.listeners) {
                        listener.onSurfaceReleased();
                    }
                }
                // The texture is released before the surface. Both fields are then nulled, so a
                // second run only clears fields.
                SurfaceTexture texture = v.surfaceTexture;
                if (texture != null) {
                    texture.release();
                }
                if (surface != null) {
                    surface.release();
                }
                v.surfaceTexture = null;
                v.surface = null;
                return;
            }
        }
    }
}
