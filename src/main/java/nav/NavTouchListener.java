package nav;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import cn.obsavan.apps.utils.MenuRegistry;
import cn.obsavan.theme.mfp.nav.MfpNav2View;
import cn.obsavan.theme.mfp.nav.MfpNavConfig;

/**
 * Drives the default bar's swipe slots (MfpNav2View) from touch events on the title. Down records where the
 * finger went down; a move farther than the threshold from there shows the view and selects the slot under the
 * finger (the width split into five, left to right); back within the threshold selects none. Up hides the view,
 * runs the selected slot's menu function and sets the selection back to 0. It always returns false, so a plain
 * tap still reaches the title's click.
 */
public final class NavTouchListener implements View.OnTouchListener {
    public final MfpNav2View nav;
    public final int width;
    public final int threshold;
    private float downY;

    public NavTouchListener(Context context, MfpNav2View nav, int width, int threshold) {
        this.nav = nav;
        this.width = width;
        this.threshold = threshold;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = motionEvent.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(motionEvent.getRawY() - downY) > threshold) {
                    nav.setVisibility(View.VISIBLE);
                    nav.setSel(Math.min((int) (motionEvent.getRawX() * 5 / width) + 1, 5));
                } else {
                    nav.setSel(0);
                }
                break;
            case MotionEvent.ACTION_UP:
                nav.setVisibility(View.GONE);
                open(nav.getSel());
                nav.setSel(0);
                break;
        }
        return false;
    }

    /** Runs slot pos's (1..5) menu function; 0 runs none. */
    private void open(int pos) {
        if (pos > 0) {
            MfpNavConfig c = nav.getConfigs();
            int[] types = {c.getV1(), c.getV2(), c.getV3(), c.getV4(), c.getV5()};
            MenuRegistry.dispatchMenuAction(types[pos - 1]);
        }
    }
}
