/*
 * A vertical thumb beside the editor that follows the editor's scroll position and can be dragged
 * to scroll it. onScrollChanged reads the editor's layout height and scroll offset through
 * getMeasurements, places the thumb, shows it, and posts hideThumbTask after two seconds. The int
 * state drives both drawing and touch handling. State 0 draws nothing and ignores touches, 1 draws
 * the normal bitmap, and 2 draws the pressed bitmap while a drag scrolls the editor. State 3
 * lowers the paint alpha by 25 per frame and reposts hideThumbTask every 17 ms until it falls back
 * to state 0. The editor field must be set before any of this does anything.
 */
package editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import cn.obsavan.mbrowser.R;
import app.compat.DispatchRunnable;
import paint.EditorPaint;
import scroll.Scrollable;

public final class FastScrollView extends View implements Scrollable {
    public final DispatchRunnable hideThumbTask = new DispatchRunnable(this, 15);
    public final Handler handler = new Handler();
    public CodeEditor editor;
    /**
     * 0 hidden, 1 shown, 2 dragged, 3 fading; only setState writes values other than the initial
     * 0.
     */
    public int state = 0;
    /**
     * Y of the thumb's top edge in this view, kept within 0..viewHeight-thumbHeight.
     */
    public float thumbTop = 0.0f;
    /**
     * Full height of the editor's text layout and the editor's current scrollY, both refreshed by
     * getMeasurements.
     */
    public float contentHeight;
    public float scrollOffset;
    /**
     * Taken from the default drawable's intrinsic height; both bitmaps are drawn at this height.
     */
    public int thumbHeight;
    public int viewHeight;
    public Drawable thumbDrawable;
    public Drawable thumbPressedDrawable;
    /**
     * Built lazily on the first visible draw at the view's width at that moment, then reused on
     * every later draw.
     */
    public Bitmap normalBitmap;
    public Bitmap pressedBitmap;
    public EditorPaint thumbPaint;

    public FastScrollView(Context context) {
        super(context);
        // In a layout preview no resources are loaded, so the drawables and paint stay null.
        if (!this.isInEditMode()) {
            thumbDrawable = context.getResources().getDrawable(R.drawable.fastscroll_thumb_default);
            thumbPressedDrawable = context.getResources().getDrawable(R.drawable.fastscroll_thumb_pressed);
            TypedValue value = new TypedValue();
            this.getContext().getTheme().resolveAttribute(R.attr.colorAccent, value, true);
            // Both drawables are tinted with the theme's colorAccent; mutate keeps the tint off
            // other users of the same resource drawable.
            thumbDrawable.mutate().setColorFilter(value.data, PorterDuff.Mode.SRC_IN);
            thumbPressedDrawable.mutate().setColorFilter(value.data, PorterDuff.Mode.SRC_IN);
            thumbHeight = thumbDrawable.getIntrinsicHeight();
            thumbPaint = new EditorPaint(true);
            thumbPaint.setAlpha(250);
        }
    }

    private void getMeasurements() {
        // Without a layout the previous measurements are kept unchanged.
        if (editor == null || editor.getLayout() == null)
            return;
        viewHeight = this.getHeight();
        contentHeight = editor.getLayout().getHeight();
        scrollOffset = editor.getScrollY();
        float scrollRange = editor.getHeight();
        float extent = editor.getLayout().getHeight();
        thumbTop = this.getThumbTop();
    }

    /**
     * Maps the scroll offset onto 0..viewHeight-thumbHeight. Example: contentHeight 2000, editor
     * height 500 and line height 20 give a divisor of 1520; scrollOffset 760 gives 0.5; with
     * viewHeight 500 and thumbHeight 50 the thumb top is 225.
     */
    private int getThumbTop() {
        int maxRange = viewHeight - thumbHeight;
        float offsetRatio = this.scrollOffset / (this.contentHeight - editor.getHeight() + editor.getLineHeight());
        int thumbTop = Math.round(offsetRatio * maxRange);
        if (thumbTop > (getHeight() - thumbHeight)) return (getHeight() - thumbHeight);
        return thumbTop;
    }

    public int getState() {
        return state;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (editor == null) return;
        // Returning here also delays creating the bitmaps until the thumb is first shown.
        if (getState() == 0) return;
        if (normalBitmap == null) {
            Rect rect = new Rect(0, 0, getWidth(), thumbHeight);
            thumbDrawable.setBounds(rect);
            normalBitmap = Bitmap.createBitmap(getWidth(), thumbHeight, Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas(normalBitmap);
            thumbDrawable.draw(bitmapCanvas);
        }

        if (pressedBitmap == null) {
            Rect rect = new Rect(0, 0, getWidth(), thumbHeight);
            thumbPressedDrawable.setBounds(rect);
            pressedBitmap = Bitmap.createBitmap(getWidth(), thumbHeight, Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas(pressedBitmap);
            thumbPressedDrawable.draw(bitmapCanvas);
        }
        super.onDraw(canvas);
        if (getState() == 1 || getState() == 2) {
            // The alpha is reset because a fade in state 3 may have lowered it.
            thumbPaint.setAlpha(250);
            if (getState() == 1) canvas.drawBitmap(normalBitmap, 0, thumbTop, thumbPaint);
            else canvas.drawBitmap(pressedBitmap, 0, thumbTop, thumbPaint);
        } else if (getState() == 3) {
            // Fade the thumb out step by step
            if (thumbPaint.getAlpha() > 25) {
                thumbPaint.setAlpha(thumbPaint.getAlpha() - 25);
                canvas.drawBitmap(normalBitmap, 0, thumbTop, thumbPaint);
                // Each faded frame schedules the next step; at alpha 25 or below the thumb is
                // hidden through state 0.
                handler.postDelayed(hideThumbTask, 17);
            } else {
                thumbPaint.setAlpha(0);
                this.setState(0);
            }
        }
    }

    @Override
    public final void onScrollChanged(int horiz, int vert, int oldHoriz, int oldVert) {
        // While the thumb is dragged the scroll comes from the thumb itself, so its position and
        // state are left as the drag set them.
        if (getState() != 2) {
            this.getMeasurements();
            this.setState(1);
            handler.postDelayed(hideThumbTask, 2000);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // A hidden thumb takes no touches, so they reach the views below.
        if (editor == null || state == 0)
            return false;
        this.getMeasurements();
        Scroller scroller;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float xPress = event.getX();
                float yPress = event.getY();
                // A press counts only inside the thumb's vertical span, across the whole width of
                // this view.
                if (xPress >= 0 && xPress <= getWidth() && yPress >= thumbTop && yPress <= thumbTop + thumbHeight) {
                    scroller = editor.scroller;
                    // A running fling is stopped so it does not fight the drag.
                    if (scroller != null && !scroller.isFinished())
                        editor.scroller.abortAnimation();
                    this.setState(2);
                    this.setPressed(true);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (state != 2) return false;
                this.setPressed(true);
                scroller = editor.scroller;
                if (scroller != null && !scroller.isFinished())
                    editor.scroller.abortAnimation();
                // Centres the thumb on the finger and clamps it inside the view.
                int newThumbTop = ((int) event.getY()) - thumbHeight / 2;
                if (newThumbTop < 0)
                    newThumbTop = 0;
                else if (newThumbTop + thumbHeight > viewHeight)
                    newThumbTop = viewHeight - thumbHeight;
                this.thumbTop = newThumbTop;
                // The thumb fraction is mapped back to a scroll value, the inverse of getThumbTop.
                // Example: thumbTop 225 of 450 gives 0.5; with contentHeight 2000, editor height
                // 500 and line height 20 the target is 1000 - 240 = 760.
                float offset = this.thumbTop / (viewHeight - thumbHeight);
                this.editor.scrollTo(this.editor.getScrollX(), ((int) (this.contentHeight * offset))
                        - (int) ((editor.getHeight() - this.editor.getLineHeight()) * offset));
                this.invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release the thumb becomes visible again, subject to the content-height rule
                // in setState, and the hide timer restarts.
                this.setState(1);
                this.setPressed(false);
                handler.postDelayed(hideThumbTask, 2000);
                return false;
            default:
                return false;
        }
    }

    public void setState(int newState) {
        // Every accepted change cancels a pending hideThumbTask and redraws; values other than
        // 0..3 are ignored.
        switch (newState) {
            case 0:
                this.handler.removeCallbacks(this.hideThumbTask);
                this.state = 0;
                this.invalidate();
                break;
            case 1:
                // The thumb is shown only when the content is at least 1.5 times the editor's
                // height. For example, 700 over 500 gives 1.4, so the state stays as it was.
                if ((this.contentHeight / (float) this.editor.getHeight()) >= 1.5) {
                    this.handler.removeCallbacks(this.hideThumbTask);
                    this.state = 1;
                    this.invalidate();
                }
                break;
            case 2:
                this.handler.removeCallbacks(this.hideThumbTask);
                this.state = 2;
                this.invalidate();
                break;
            case 3:
                this.handler.removeCallbacks(this.hideThumbTask);
                this.state = 3;
                this.invalidate();
                break;
        }
    }
}
