/*
 * Keeps the floating video window's container, player controller and saved size in static fields,
 * and drives the window registered under the key "floatplayer". Opening a float page first goes
 * through the overlay permission check, which runs its callback at once when overlays are allowed
 * and otherwise asks the user. Resizing clamps the saved width, stores any change back to the
 * setup preferences, then pushes the size to the held views and the window. Closing clears the
 * container and fades or removes the window; releasing drops the video view and the controller.
 */
package cn.obsavan.apps.utils;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import functions.ValueCallback2;
import cn.wellalix.frame.vue.videoplayer.VideoPlayerView;
import cn.obsavan.apps.App;
import cn.obsavan.apps.AppData;
import cn.obsavan.mbrowser.R;
import app.view.AlphaUpdateListener;
import app.config.PlayerState;
import floatwindow.FloatCloseListener;
import floatwindow.FloatLayout;
import floatwindow.FloatPlayer;
import floatwindow.FloatPlayerRegistry;
import kotlin.jvm.internal.Intrinsics;
import app.settings.SetupPrefs;
import tasks.UiAction;
import app.files.CommonUtils;
import app.player.PlayerView;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the floating video window and its size, which is kept in the setup preferences.
 */
@SuppressLint("StaticFieldLeak")
public final class FloatPlayerManager {

    /**
     * Container of the floating content; dismissFloatWindow empties it and sets it to null, and
     * updateFloatSize resizes it.
     */
    @Nullable
    public static FrameLayout floatContainer;

    /**
     * Player controller of the floating window; releasePlayer releases it and sets it to null, and
     * updateFloatSize resizes it.
     */
    @Nullable
    public static PlayerView floatController;

    @Nullable
    public static WindowManager windowManager;

    @Nullable
    public static VideoPlayerView floatVideoView;

    /**
     * Window width in pixels, loaded once when the class loads from the setup preference
     * "floatWidth", with 300 dp converted to pixels passed along with the key; updateFloatSize may
     * clamp and rewrite it.
     */
    public static int floatWidth = SetupPrefs.getSetupInt(CommonUtils.dpToPx(300), "floatWidth");

    /**
     * Height loaded the same way with 190 dp; updateFloatSize resets it only when it resets the
     * width.
     */
    public static int floatHeight = SetupPrefs.getSetupInt(CommonUtils.dpToPx(190), "floatHeight");

    /**
     * Runs the callback with true when overlays may be drawn, otherwise asks the user for the permission.
     */
    public static void checkOverlayPermission(@NotNull ValueCallback2 run) {
        App.Companion companion = App.Companion;
        AppCompatActivity activity = companion.getInstance().getActivity();
        // When overlays are allowed, the callback gets true synchronously and no dialog is shown.
        if (Settings.canDrawOverlays(companion.getInstance().getActivity())) {
            run.invoke(Boolean.TRUE);
            return;
        }
        String msg = companion.getFormattedString(R.string.悬浮窗权限说明,
            companion.getString2(org.litepal.R.string.app_name));
        // Otherwise a confirm dialog is shown with the explanation text, which has the app name
        // filled in, and two button labels; the lambda holding the activity and the callback
        // handles the user's choice.
        UiActionLambda callback = new UiActionLambda(activity, run, 1);
        String ok = companion.getString2(R.string.确定);
        String cancel = companion.getString2(R.string.取消);
        companion.withActivity(new ConfirmOrEditAction(null, msg, ok, cancel, callback, 0));
    }

    public static void dismissFloatWindow() {
        FrameLayout frameLayout = floatContainer;
        if (frameLayout != null) {
            frameLayout.removeAllViews();
        }
        floatContainer = null;

        FloatPlayer player = FloatPlayerRegistry.players.get("floatplayer");
        if (player != null) {
            PlayerState mState = player.mState;
            FloatLayout layout = player.layout;
            // A locked window, or one without a layout, stays on screen; only the container was
            // cleared above.
            if (layout != null && !mState.getLocked()) {
                player.getLayoutParams();
                player.getWindowManager();
                ValueAnimator animator = null;
                // The exit animator is only tested for presence; the fade itself is always a new
                // 50 ms alpha animation from 1 to 0 on the layout.
                if (mState.getExitAnimator() != null) {
                    animator = ValueAnimator.ofFloat(1f, 0f);
                    animator.setDuration(50);
                    animator.addUpdateListener(new AlphaUpdateListener(layout));
                }
                if (animator == null) {
                    player.performRemove();
                } else {
                    // During the fade the flags are replaced, not combined, so the window takes no
                    // focus and lets outside touches through; the close listener then receives the
                    // player.
                    player.getLayoutParams().flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    animator.addListener(new FloatCloseListener(player));
                    animator.start();
                }
            }
        }
    }

    public static void releasePlayer() {
        floatVideoView = null;
        PlayerView control = floatController;
        if (control != null) {
            control.release();
        }
        floatController = null;
        floatVideoView = null;
        App.Companion.withActivity(new androidx.camera.camera2.impl.w_2(27));
    }

    public static void detachVideoView() {
        floatVideoView = null;
        App.Companion.runOnUi(new UiAction(10));
    }

    public static boolean isFloatPlaying() {
        FloatPlayer player = FloatPlayerRegistry.get("floatplayer");
        // Returns false when no window is registered or it has no state; otherwise it returns the
        // state's playing flag.
        if ((player != null ? player.mState : null) != null) {
            FloatPlayer player2 = FloatPlayerRegistry.get("floatplayer");
            PlayerState mState = player2 != null ? player2.mState : null;
            Intrinsics.checkNotNull(mState);
            return mState.getPlaying();
        }
        return false;
    }

    /**
     * Default-argument bridge: bit 4 of mask means the third argument was left out, so params
     * becomes null; mask 4 drops the passed map, mask 0 keeps it. Link and title must be non-null,
     * and the page is handed on only through the overlay permission check.
     */
    public static void openFloatPage$default(String link, String title, Map params, int mask) {
        if ((mask & 4) != 0) {
            params = null;
        }
        Intrinsics.checkNotNullParameter(link, "link");
        Intrinsics.checkNotNullParameter(title, "title");
        checkOverlayPermission(new androidx.camera.camera2.adapter.g(title, 5, link, params));
    }

    public static void updateFloatSize() {

        // A width of 0, or one above AppData.statusBarHeight, is reset to that value, and the
        // height to 220 dp; both are saved.
        if (floatWidth == 0 || floatWidth > AppData.statusBarHeight) {

            floatWidth = AppData.statusBarHeight;
            SetupPrefs.putSetupInt(floatWidth, "floatWidth");

            floatHeight = CommonUtils.dpToPx(220);
            SetupPrefs.putSetupInt(floatHeight, "floatHeight");
        }

        // The 160 dp floor runs after the cap, so it wins when statusBarHeight is smaller: at
        // density 3 a cap of 400 px still ends at 480 px.
        if (floatWidth < CommonUtils.dpToPx(160)) {
            floatWidth = CommonUtils.dpToPx(160);
            SetupPrefs.putSetupInt(floatWidth, "floatWidth");
        }

        // The size goes to the layout params of both the controller and the container; a view that
        // is absent or has no params yet is skipped.
        View fc = floatController;
        if (fc != null) {
            ViewGroup.LayoutParams lParams = fc.getLayoutParams();
            if (lParams != null) {
                lParams.width = floatWidth;
            }
        }

        fc = floatController;
        if (fc != null) {
            ViewGroup.LayoutParams lParams = fc.getLayoutParams();
            if (lParams != null) {
                lParams.height = floatHeight;
            }
        }

        fc = floatContainer;
        if (fc != null) {
            ViewGroup.LayoutParams lParams = fc.getLayoutParams();
            if (lParams != null) {
                lParams.width = floatWidth;
            }
        }

        fc = floatContainer;
        if (fc != null) {
            ViewGroup.LayoutParams lParams = fc.getLayoutParams();
            if (lParams != null) {
                lParams.height = floatHeight;
            }
        }

        // updateViewLayout makes the window manager apply the changed params; with no registered
        // window only the stored sizes and the views change.
        FloatPlayer player = FloatPlayerRegistry.get("floatplayer");
        if (player != null) {
            player.getWindowManager().updateViewLayout(player.layout, player.getLayoutParams());
        }
    }
}
