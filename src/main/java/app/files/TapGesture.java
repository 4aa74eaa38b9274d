/*
 * Runnable that injects a synthetic touch at a fixed point through Instrumentation: a down and a
 * move at the same coordinates, a 610 ms pause, then an up. The pause blocks the running thread,
 * so run takes at least 610 ms.
 */
package app.files;

import android.app.Instrumentation;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

public final class TapGesture implements Runnable {
    public final int pointX,pointY;
    public TapGesture(int x, int y) {
        pointX = x;
        pointY = y;
    }
    @Override
    public final void run() {
        int y = this.pointY;
        int x = this.pointX;

        Instrumentation inst = new Instrumentation();
        try {
            long downTime = SystemClock.uptimeMillis();
            long eventTime = SystemClock.uptimeMillis();
            // All three events share one down time, one event time and the touchscreen source, so
            // they form a single gesture; metaState is 0.
            MotionEvent event = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, x, y, 0 );
            event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            MotionEvent event2 = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_MOVE, x, y, 0 );
            event2.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            MotionEvent event3 = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, x, y, 0 );
            event3.setSource(InputDevice.SOURCE_TOUCHSCREEN);

            inst.sendPointerSync(event);
            inst.sendPointerSync(event2);
            // An interrupt during the pause is only logged, and the up event is still sent.
            try {Thread.sleep(610);} catch (InterruptedException e){e.printStackTrace();}
            inst.sendPointerSync(event3);


        } catch (Exception e) {
            // An exception after the down event was sent is only logged, so the gesture is left
            // without its up event.
            e.printStackTrace();
        }
    }
}
