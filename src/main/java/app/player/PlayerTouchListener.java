/*
 * Serves two touch modes. Mode 0 resizes a tiny player window while a finger is dragged:
 * horizontal movement sets the width, and the video's aspect ratio sets the height. Any other mode
 * pinch-zooms the font size of an EditorText between 10 and 20. In mode 0 the holder's dragging is
 * switched off for as long as the stretch lasts.
 */
package app.player;

import android.view.MotionEvent;
import android.view.View;

import app.state.PlayerStateHolder;

import editor2.EditorText;

public final class PlayerTouchListener implements View.OnTouchListener {
    public final int mode;
    /**
     * Cast to PlayerControlView in mode 0 and to EditorText otherwise.
     */
    public final View target;

    public PlayerTouchListener(View view, int mode) {
        this.mode = mode;
        this.target = view;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View v, MotionEvent event) {
        int mode = this.mode;
        View view = this.target;
        switch (mode) {
            case 0:
                PlayerControlView controlView = (PlayerControlView) view;
                // The holder supplies the maximum width and takes the draggable flag.
                PlayerStateHolder stateHolder = controlView.getCallbackListener();
                int action = event.getAction();
                // Down records the start point and sets
                // stretching; up or cancel clears it.
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
                        if (action == MotionEvent.ACTION_MOVE) {
                            // Moving the finger right grows the width. Example: width 400, last x
                            // 500, current x 530 gives 400 - (500 - 530) = 430.
                            int width = controlView.getWidth() - ((int) (controlView.getDX() - event.getRawX()));
                            int minWidth = controlView.getMinWidth();
                            // Width is clamped to minWidth..the holder's default width. The upper bound is
                            // checked last, so it wins if minWidth is larger.
                            if (width < minWidth) {
                                width = minWidth;
                            }
                            int maxWidth = stateHolder.getDefaultWidth();
                            if (width > maxWidth) {
                                width = maxWidth;
                            }
                            // height stays at the minimum width until the video size is known
                            int height = minWidth;
                            if (controlView.dkplayer.getVideoSize()[0] != 0) {
                                // Example: a 1920 by 1080 video at width 430 gives 1080 / 1920 *
                                // 430 = 241.875, truncated to 241.
                                height = (int) (((double) controlView.dkplayer.getVideoSize()[1] / controlView.dkplayer.getVideoSize()[0]) * width);
                            }
                            kotlin.jvm.functions.Function2 sizeListener = controlView.getWindowSizeChangeListener();
                            if (sizeListener != null) {
                                sizeListener.invoke(Integer.valueOf(width), Integer.valueOf(height));
                            }
                            // The start point moves to this event, so the next move measures only
                            // the new distance and not the total since the finger went down.
                            controlView.setDX(event.getRawX());
                            controlView.setDY(event.getRawY());
                            controlView.setTinyScreenView(width);
                        }
                    } else {
                        controlView.setStretching(false);
                        // Up or cancel lets the holder drag the window again.
                        stateHolder.setDraggable(true);
                    }
                } else {
                    controlView.setDX(event.getRawX());
                    controlView.setDY(event.getRawY());
                    controlView.setStretching(true);
                    // While stretching, the holder must not drag the window, or both would react
                    // to the same finger.
                    stateHolder.setDraggable(false);
                }
                // Mode 0 consumes every event.
                return true;
            default:
                EditorText editorText = (EditorText) view;
                int action2 = event.getAction();
                // The codes are Android's ACTION_UP (1), ACTION_MOVE (2) and ACTION_CANCEL (3). Up
                // or cancel ends a pinch.
                if (action2 != 1) {
                    if (action2 == 2) {
                        // Only moves with exactly two pointers scale.
                        if (event.getPointerCount() == 2) {
                            float x = event.getX(1) - event.getX(0);
                            float y = event.getY(1) - event.getY(0);
                            // Distance between the two fingers.
                            float sqrt = (float) Math.sqrt((y * y) + (x * x));
                            if (!editorText.scaling) {
                                // The first two-finger move fixes the ratio of font size to finger
                                // distance. Example: size 15 at distance 300 gives 0.05, so a
                                // later distance of 360 gives 18, and 500 gives 25, clamped to 20.
                                editorText.scaleRatio = editorText.fontSize / sqrt;
                                editorText.scaling = true;
                            } else {
                                float size = sqrt * editorText.scaleRatio;
                                editorText.fontSize = size;
                                if (size < 10.0f) {
                                    editorText.fontSize = 10.0f;
                                } else if (size > 20.0f) {
                                    editorText.fontSize = 20.0f;
                                }
                                editorText.setTextSize(editorText.fontSize);
                            }
                        }
                    } else if (action2 == 3) {
                        editorText.scaling = false;
                    }
                } else {
                    editorText.scaling = false;
                }
                // The event is consumed only while a pinch is running, so other touches reach the
                // editor's own handling.
                return editorText.scaling;
        }
    }
}
