/*
 * Wraps a task in a Runnable keyed by an integer kind, so one class can be posted wherever a
 * Runnable is accepted. Each run casts the stored target to the type its kind expects and runs
 * that branch once. The branches refresh lists, adapters and a toolbar menu, warm up the Gecko
 * runtime, and update a Gecko page. Others set an empty-state text, restore the home page layout,
 * set scroll view states, and report an overlay permission result. A kind without a branch returns
 * without effect.
 */
package app.dispatch;

import app.action2.UrlRouter;

import app.files.CommonUtils;
import app.files.ViewHelper;

import app.overlay.OverlayPermission;
import app.overlay.SecurityFragment;

import app.floatwindow.PermissionListener;

import editor.FastScrollView;

import android.app.Fragment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.obsavan.extend.studio.mk._list.LieBiao.QvPuTongLieBiao;
import cn.obsavan.mbrowser.R;
import cn.obsavan.page.HomePage;
import cn.obsavan.page.compose.ComposeWidgetsKt;
import cn.obsavan.page.extend.ExtendShopView;
import cn.obsavan.page.web.gecko.GeckoWebKt;

import com.github.ahmadaghazadeh.editor.widget.FastScrollerView;

import org.mozilla.geckoview.GeckoRuntime;

/**
 * Runs one of the tasks chosen by kind. The target must be the type that kind casts to.
 */
public final class DispatchRunnable2 implements java.lang.Runnable {
    /**
     * Chooses the branch in run, and with it the type the target must have.
     */
    public final int kind;
    public final Object target;

    /**
     * The target comes first and the kind second.
     */
    public DispatchRunnable2(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 7:
                ((QvPuTongLieBiao) this.target).re();
                return;
            case 8:
                // The runtime warm-up that 火狐运行时 posts to the main thread; a failure is ignored.
                try {
                    ((GeckoRuntime) this.target).warmUp();
                } catch (Throwable ignored) {
                }
                return;
            case 9: {
                var v = (ExtendShopView.CheckUpdateView)this.target;
                var tv = (TextView)v.getEmptyView().findViewById(R.id.text);
                // Sets the empty view's text to say there is nothing to update.
                tv.setText("没有可更新内容");
                return;
            }
            case 10:
                GeckoWebKt.update((GeckoWebKt)this.target);
                return;
            case 11:
                // Only the exact string "kernel" starts the kernel check. Any other string opens
                // the "m:download" route in the app.
                if (((String) this.target).equals("kernel")) {
                    ComposeWidgetsKt.startKernelCheck();
                } else {
                    UrlRouter.openInApp("m:download");
                }
                return;
            case 12: {
                HomePage v = (HomePage)this.target;
                // Nothing changes when the search frame is absent. Otherwise the list, logo and
                // search frame get the default alpha, and the frame's bottom margin becomes 10 dp.
                if (v.getFrameSearchdiv() != null) {
                    ViewHelper.setAlphaRecursive(v.getListView(), v.getDefaultAlpha());
                    ViewHelper.setAlphaRecursive(v.getLogoImg(), v.getDefaultAlpha());
                    ViewHelper.setAlphaRecursive(v.getFrameSearchdiv(), v.getDefaultAlpha());
                    // The cast requires the search frame to sit inside a RelativeLayout.
                    var lp = (android.widget.RelativeLayout.LayoutParams)v.getFrameSearchdiv().getLayoutParams();
                    lp.bottomMargin = CommonUtils.dpToPx(10);
                    v.getFrameSearchdiv().setLayoutParams(lp);
                }
                return;
            }
            case 13:
                ((androidx.appcompat.widget.Toolbar)this.target).invalidateMenu();
                return;
            case 15:
                ((FastScrollView)this.target).setState(3);
                return;
            case 16: {
                RecyclerView.Adapter adapter = ((cn.obsavan.page.ivue.listview.ListView)this.target).getNAdapter();
                // A list without an adapter is skipped.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            case 18: {
                SecurityFragment v = (SecurityFragment)this.target;
                android.app.Activity activity = v.getActivity();
                // A fragment already detached from its activity skips the check, the listener and
                // the removal.
                if (activity != null) {
                    boolean hasOverlayPermission = OverlayPermission.hasOverlayPermission(activity);
                    ("PermissionFragment onActivityResult: " + hasOverlayPermission).toString();
                    PermissionListener listener = SecurityFragment.handler;
                    // The static handler is reported to only when it is set: onGranted if overlay
                    // permission is held, otherwise onDenied with a message.
                    if (listener != null) {
                        if (hasOverlayPermission) {
                            listener.onGranted();
                        } else {
                            listener.onDenied("No permission exception. You need to turn on overlay permissions.");
                        }
                    }
                    // The fragment removes itself after reporting. commitAllowingStateLoss lets
                    // this run after the activity has saved its state, where a plain commit would
                    // throw.
                    v.getFragmentManager().beginTransaction().remove((Fragment)v).commitAllowingStateLoss();
                }
                return;
            }
            case 20:
                ((FastScrollerView)this.target).setState(3);
                return;
            // Kinds 0-6, 14, 17, 19 and the default stood for library lambdas (camera, compose, core,
            // media and ExoPlayer internals: DRM session release, media period loading, spherical
            // surface release) that no release of those libraries has; they are mended out.
            default:
                // Kinds without a case, such as 14, 17 and 19, do nothing.
                return;
        }
    }
}
