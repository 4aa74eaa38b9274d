// Stand-in for the colour picker library's view (top.defaults:colorpicker is served by no registry here);
// written from the app's callers: setInitialColor, setEnabledAlpha, subscribe.
package top.defaults.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A colour field: hue runs left to right and brightness top to bottom (full saturation). Touching it
 * picks the colour under the finger and tells every subscriber.
 */
public class ColorPickerView extends View {
    private final List<ColorObserver> observers = new ArrayList<>();
    private final Paint paint = new Paint();
    private int color = Color.WHITE;
    private boolean alphaEnabled = true;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInitialColor(int color) {
        this.color = alphaEnabled ? color : (color | 0xFF000000);
        notifyObservers(false);
    }

    public void setEnabledAlpha(boolean enabled) {
        alphaEnabled = enabled;
        if (!enabled) {
            color |= 0xFF000000;
        }
    }

    /** Adds the observer and tells it the current colour at once. */
    public void subscribe(ColorObserver observer) {
        observers.add(observer);
        observer.onColor(color, false, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        int[] hues = new int[7];
        for (int i = 0; i < 7; i++) {
            hues[i] = Color.HSVToColor(new float[]{i * 60f % 360f, 1f, 1f});
        }
        paint.setShader(new LinearGradient(0, 0, w, 0, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, paint);
        paint.setShader(new LinearGradient(0, 0, 0, h, 0x00000000, 0xFF000000, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int w = Math.max(getWidth(), 1);
        int h = Math.max(getHeight(), 1);
        float hue = Math.min(Math.max(event.getX() / w, 0f), 1f) * 360f;
        float value = 1f - Math.min(Math.max(event.getY() / h, 0f), 1f);
        color = Color.HSVToColor(new float[]{hue % 360f, 1f, value});
        notifyObservers(true);
        return true;
    }

    private void notifyObservers(boolean fromUser) {
        for (ColorObserver observer : observers) {
            observer.onColor(color, fromUser, true);
        }
    }
}
