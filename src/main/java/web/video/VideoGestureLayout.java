/*
 * Turns touches over a full-screen video into playback controls. A horizontal drag previews a seek
 * and applies it on release, a vertical drag on the right half sets the music volume, one on the
 * left half sets screen brightness, a double tap toggles play/pause, and a long press switches to
 * a configured faster speed. GestureDetector callbacks pick the gesture mode on the first scroll
 * and update the centre indicator, and onTouchEvent ends the gesture on release or cancel.
 * Subclasses supply the player through the abstract methods, with positions in milliseconds.
 */
package web.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.action2.DialogHolder;

import cn.obsavan.apps.App;
import cn.obsavan.apps.AppData;
import cn.obsavan.gecko.CallbackAdapter;
import cn.obsavan.mbrowser.R;
import cn.obsavan.toolutils.utils.AppContextHolder;
import cn.obsavan.toolutils.utils.DisplayUtils;

import java.util.Arrays;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import com.blankj.utilcode.util.ScreenUtils;

/**
 * 视频手势控制器
 */
public abstract class VideoGestureLayout extends RelativeLayout
    implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

  // 全局开关,控制是否响应手势
  public boolean gestureEnabled = true;
  // 控制是否响应滑动手势
  public final boolean seekEnabled = true;
  // 锁屏状态
  public boolean locked;
  // 手势状态
  public boolean isFirstScroll;
  /**
   * Gesture mode flags; onScroll picks the direction only while isFirstScroll is true.
   */
  public boolean isHorizontalSeek;
  public boolean isVolumeSeek;
  public boolean isBrightnessSeek;
  public boolean isLongPressSpeed;

  /**
   * Brightness baseline read by BrightnessAdjuster; -1 there means unset and becomes 0.5.
   */
  public float brightness;
  /**
   * Music volume captured in onDown as the baseline that volume drags offset from.
   */
  public int savedVolume;
  public boolean canChangePosition = true;

  /**
   * Seek target in milliseconds gathered during a horizontal drag; -1 means none, and onTouchEvent
   * applies it on release.
   */
  public int pendingSeekPosition = -1;
  //视频普通倍速
  @NotNull
  public final String normalSpeed = "1.0";

  // 为 true 时不分发触摸事件
  public boolean passThroughHits;
  @Nullable
  public GestureDetector gestureDetector;

  // 中央提示和声音音量提示布局
  @NotNull
  public final ImageView iconView;
  @NotNull
  public final ProgressBar progressBar;
  @NotNull
  public final TextView percentText;
  @NotNull
  public final LinearLayout centerContainer;
  @NotNull
  public final TextView longSpeedView;
  @Nullable
  public final AudioManager audioManager;

  /**
   * Inflates the fullscreen layout into this view and binds its indicator views; each getClass()
   * call throws NullPointerException when a view or the audio service is missing, so a layout
   * without these ids fails here.
   */
  public VideoGestureLayout(@Nullable Context context) {
    super(context);
    View.inflate(context, R.layout.page_web_video_fullscreen_view, this);
    View findViewById = findViewById(R.id.iv_icon);
    findViewById.getClass();
    this.iconView = (ImageView) findViewById;
    View findViewById2 = findViewById(R.id.pro_percent);
    findViewById2.getClass();
    this.progressBar = (ProgressBar) findViewById2;
    View findViewById3 = findViewById(R.id.tv_percent);
    findViewById3.getClass();
    this.percentText = (TextView) findViewById3;
    View findViewById4 = findViewById(R.id.center_container);
    findViewById4.getClass();
    this.centerContainer = (LinearLayout) findViewById4;
    View findViewById5 = findViewById(R.id.viewLongSpeed);
    findViewById5.getClass();
    this.longSpeedView = (TextView) findViewById5;
    Object systemService = getContext().getSystemService("audio");
    systemService.getClass();
    this.audioManager = (AudioManager) systemService;
    this.gestureDetector = new GestureDetector(getContext(), this);
  }

  /**
   * True when the touch lies within 40 dp of any screen edge, using raw screen coordinates and the
   * full screen size; onDown and onScroll ignore gestures that start there.
   */
  public static boolean isInEdgeZone(@NotNull MotionEvent e) {
    int dpToPx = DisplayUtils.dpToPx(40);
    float f = (dpToPx);
    return e.getRawX() < f || e.getRawX() > ScreenUtils.getScreenWidth() - (dpToPx) || e.getRawY() < f
        || e.getRawY() > ScreenUtils.getScreenHeight() - (dpToPx);
  }

  /**
   * Fades the centre indicator out over 300 ms and only then sets it GONE; it also ends an active
   * long-press speed-up, so lifting the finger restores normal speed.
   */
  public final void hideCenterView() {
    if (isLongPressSpeed) setLongClickSpped(false);
    centerContainer.animate()
        .alpha(0.0f)
        .setDuration(300)
        .setListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(@NotNull Animator animation) {
            animation.getClass();
            super.onAnimationEnd(animation);
            centerContainer.setVisibility(View.GONE);
            if (DialogHolder.view != null) {
              App.Companion.withActivity(new CallbackAdapter(15));
            }
          }
        })
        .start();
  }

  public final boolean getPassThroughHits() {
    return passThroughHits;
  }

  /**
   * Splits milliseconds into h:mm:ss when there is at least one hour, else mm:ss; e.g. 3,725,000
   * ms gives 1:02:05 and 65,000 ms gives 01:05.
   */
  @Nullable
  public static String formatTime(int millis) {
    int totalSeconds = millis / 1000;
    int i3 = 60;
    int seconds = totalSeconds % 60;
    int minutes = (totalSeconds / 60) % i3;
    int hours = totalSeconds / 3600;
    if (hours > 0) {
      Locale locale = Locale.getDefault();
      Object[] objArr = new Object[3];
      objArr[0] = hours;
      objArr[1] = minutes;
      objArr[2] = seconds;
      return String.format(locale, "%d:%02d:%02d", Arrays.copyOf(objArr, 3));
    }
    Locale locale2 = Locale.getDefault();
    Object[] objArr2 = new Object[2];
    objArr2[0] = minutes;
    objArr2[1] = seconds;
    return String.format(locale2, "%02d:%02d", Arrays.copyOf(objArr2, 2));
  }

  /**
   * On, reads the speed string from the conf_player preferences with 3.0 as the default, shows it
   * in longSpeedView and passes it to setPlaybackRate normalised through Float, e.g. "3" becomes
   * "3.0"; off, hides the label and restores normalSpeed.
   */
  private void setLongClickSpped(boolean z) {
    if (z) {
      longSpeedView.setVisibility(View.VISIBLE);
      String str;
      try {
        str = AppContextHolder.getApplication().getSharedPreferences("conf_player", Context.MODE_PRIVATE).getString("长按倍速", "3.0");
      } catch (Exception e) {
        AppContextHolder.getApplication().getSharedPreferences("conf_player", Context.MODE_PRIVATE).edit().remove("长按倍速").apply();
        str = "3.0";
      }
      str.getClass();
      float parseFloat = Float.parseFloat(str);
      longSpeedView.setText(String.format(">> %s 倍加速中 >>", Arrays.copyOf(new Object[]{parseFloat}, 1)));
      String speed = "3.0";
      try {
        speed = AppContextHolder.getApplication().getSharedPreferences("conf_player", Context.MODE_PRIVATE).getString("长按倍速", "3.0");
      } catch (Exception e) {
        AppContextHolder.getApplication().getSharedPreferences("conf_player", Context.MODE_PRIVATE).edit().remove("长按倍速").apply();
      }
      speed.getClass();
      setPlaybackRate(String.valueOf(Float.parseFloat(speed)));
    } else {
      longSpeedView.setVisibility(View.GONE);
      setPlaybackRate(normalSpeed);
    }
    this.isLongPressSpeed = z;
  }

  /**
   * Player hooks for subclasses; seekTo, getCurrentPosition and getDuration work in milliseconds,
   * as formatTime and the seek arithmetic here assume.
   */
  public abstract void setPlaybackRate(@NotNull String speed);

  public abstract void seekTo(long time);

  public abstract int getCurrentPosition();

  public abstract int getDuration();

  public abstract void togglePlayPause();

  /**
   * While passThroughHits is set, every event is reported as unhandled without reaching this
   * layout or its children.
   */
  @Override
  public final boolean dispatchTouchEvent(@NotNull MotionEvent event) {
    event.getClass();
    return !passThroughHits && super.dispatchTouchEvent(event);
  }

  @Nullable
  public final GestureDetector getMGestureDetector() {
    return this.gestureDetector;
  }

  /**
   * The detector sees each event first; only an event it leaves unconsumed is handled here, where
   * a release hides the indicator and applies the pending seek and a cancel hides it and drops the
   * seek.
   */
  @Override
  public final boolean onTouchEvent(@NotNull MotionEvent event) {
    event.getClass();
    GestureDetector gestureDetector = this.gestureDetector;
    gestureDetector.getClass();
    int i = event.getAction();
    if (!gestureDetector.onTouchEvent(event)) {
      if (i == MotionEvent.ACTION_UP) {
        // 松手后跳转到目标位置
        hideCenterView();
        int seek = pendingSeekPosition;
        if (seek > -1) {
          seekTo(seek);
          pendingSeekPosition = -1;
        }
      } else if (i == MotionEvent.ACTION_CANCEL) {
        hideCenterView();
        pendingSeekPosition = -1;
      }
    }

    return super.onTouchEvent(event);
  }

  @Override
  public final boolean onSingleTapConfirmed(@NotNull MotionEvent e) {
    e.getClass();
    return true;
  }

  /**
   * Toggles playback unless the screen is locked; the event counts as handled either way.
   */
  @Override
  public final boolean onDoubleTap(@NotNull MotionEvent e) {
    e.getClass();
    if (!locked) {
      togglePlayPause();
    }
    return true;
  }

  @Override
  public final boolean onDoubleTapEvent(@NotNull MotionEvent e) {
    e.getClass();
    return false;
  }

  /**
   * Outside the edge zones and with gestures enabled, the current music volume is saved as the
   * drag baseline.
   */
  @Override
  public final boolean onDown(@NotNull MotionEvent e) {
    e.getClass();
    if (gestureEnabled && !isInEdgeZone(e)) {
      savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      App.Companion.withActivity(new io.ktor.client.a_2(this, 7));
    }
    return true;
  }

  @Override
  public final void onShowPress(@NotNull MotionEvent e) {
    e.getClass();
  }

  @Override
  public final boolean onSingleTapUp(@NotNull MotionEvent e) {
    e.getClass();
    return false;
  }

  /**
   * Uses the total displacement from the down point (e1 minus e2) rather than the per-event
   * distances, so each update is recomputed from the start of the gesture.
   */
  @Override
  public final boolean onScroll(@Nullable MotionEvent e1, @NotNull MotionEvent e2, float distanceX, float distanceY) {
    e2.getClass();
    if (e1 != null && gestureEnabled && seekEnabled && !locked && !isInEdgeZone(e1)) {
      float firstX = e1.getX() - e2.getX();
      float firstY = e1.getY() - e2.getY();
      // The first scroll fixes the mode from that event's step: horizontal if |distanceX| ≥
      // |distanceY|, else volume when the finger is right of the view's middle and brightness when
      // it is left.
      if (isFirstScroll) {
        boolean horizontal;
        if (Math.abs(distanceX) >= Math.abs(distanceY)) {
          horizontal = true;
        } else {
          horizontal = false;
        }
        //横向滑动调整播放进度
        this.isHorizontalSeek = horizontal;
        if (!horizontal) {
          float midX = (getMeasuredWidth() / 2);
          float downX = e2.getX();
          if (downX > midX) {
            isVolumeSeek = true;
          } else { //左侧上下滑动调节亮度
            isBrightnessSeek = true;
          }
        }
        if (isHorizontalSeek) {
          isHorizontalSeek = canChangePosition;
        }
        // The indicator is shown at full opacity only when a mode was chosen, undoing any fade
        // left by hideCenterView.
        if ( isHorizontalSeek || isBrightnessSeek || isVolumeSeek) {
          centerContainer.setVisibility(VISIBLE);
          centerContainer.setAlpha(1.f);
        }
        isFirstScroll = false;
      }
      if (this.isHorizontalSeek) {
        int measuredWidth = getMeasuredWidth();
        int dur = getDuration();
        int curr = getCurrentPosition();
        // A full-width drag moves 120 s, and dragging right makes firstX negative and moves
        // forward; e.g. width 1000, 250 px right, position 60,000 gives 90,000 ms, which is then
        // clamped to 0..duration.
        int target = (int) ((-firstX / measuredWidth) * 120000 + curr);
        if (target > dur) target = dur;
        if (target < 0) target = 0;
        pendingSeekPosition = target;
        // With zero duration there is no timeline to show, so the indicator is hidden instead.
        if (getDuration() == 0) {
          hideCenterView();
          return true;
        }
        this.progressBar.setVisibility(View.GONE);
        if (target > curr) {
          this.iconView.setImageResource(R.drawable.dkplayer_ic_action_fast_forward);
        } else {
          this.iconView.setImageResource(R.drawable.dkplayer_ic_action_fast_rewind);
        }
        this.percentText.setText(String.format("%s/%s", Arrays.copyOf(new Object[]{formatTime(target), formatTime(dur)}, 2)));
        return true;
      }
      if (isBrightnessSeek) {
        // The adjuster receives the total vertical displacement and is run with the activity,
        // whose window holds the brightness.
        App.Companion.withActivity(new BrightnessAdjuster(this, firstY));
        return true;
      } else if (isVolumeSeek) {
        AudioManager audioManager = this.audioManager;
        audioManager.getClass();
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int measuredHeight = getMeasuredHeight();
        float f3 = 2;
        // Upward drags are positive and half the view's height spans the full range; e.g. max 15,
        // baseline 5, height 1000 and 200 px up give 11, shown as 73%, and the level is truncated
        // to an int when set.
        float target = savedVolume + (firstY * f3 / measuredHeight) * max;
        if (target > max) target = (float) max;
        if (target < 0.0f) {
          target = 0.0f;
        }
        int percent = (int) (target / max * 100);
        // Flags 0 set the volume without showing the system volume UI.
        this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) target, 0);
        this.progressBar.setVisibility(View.VISIBLE);
        if (percent <= 0) {
          this.iconView.setImageResource(R.drawable.dkplayer_ic_action_volume_off);
        } else {
          this.iconView.setImageResource(R.drawable.dkplayer_ic_action_volume_up);
        }
        this.percentText.setText(percent + "%");
        this.progressBar.setProgress(percent);
      }
    }
    return true;
  }

  @Override
  public final void onLongPress(@NotNull MotionEvent e) {
    e.getClass();
    // The press is ignored unless at least 400 ms have passed since the finger went down.
    if(SystemClock.uptimeMillis() - e.getDownTime() < 400) return;
    // With zero duration there is no speed-up; the toast says the video does not support
    // long-press speed.
    if (getDuration() == 0) {
      App.Companion.toast("当前视频不支持长按倍速");
      return;
    }
    setLongClickSpped(true);
  }

  @Override
  public boolean onFling(@Nullable MotionEvent e1, @NotNull MotionEvent e2, float velocityX, float velocityY) {
    e2.getClass();
    return false;
  }

  public final void setPassThroughHits(boolean z) {
    this.passThroughHits = z;
  }

  public final void setMGestureDetector(@Nullable GestureDetector gestureDetector) {
    this.gestureDetector = gestureDetector;
  }

  //全局开关
  public final void setGestureEnabled(boolean z) {
    this.gestureEnabled = z;
  }

  public final void setPlayState(int i) {
  }

  public final void setLocked(boolean z) {
    locked = z;
  }

  public final void setEnableInNormal(boolean z) {
  }

  public final void setCanChangePosition(boolean z) {
    this.canChangePosition = z;
  }
}
