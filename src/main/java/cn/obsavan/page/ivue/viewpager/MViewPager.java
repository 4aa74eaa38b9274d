/*
 * Wraps the ViewPager so swiping can be switched on and off at runtime, and so that exceptions
 * thrown by the base class during touch dispatch, drawing, child ordering or touch interception
 * are caught instead of propagating. A touch listener stored here is called first for each event,
 * and the event then goes to the normal ViewPager handling.
 */
package cn.obsavan.page.ivue.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class MViewPager extends ViewPager {
    
    // Whether swiping between pages is allowed
    public boolean slideEnabled;
    
    /**
     * Called with each event that reaches dispatchTouchEvent before the pager handles it; its
     * return value is ignored, so it cannot consume events.
     */
    public View.OnTouchListener touchListener;
    
    /**
     * This constructor leaves slideEnabled at false, so until setSlide(true) is called the pager
     * does not intercept swipes.
     */
    public MViewPager(Context context) {
        super(context);
    }
    
    public MViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        slideEnabled = true;
        // Removes the edge glow when scrolling past the first or last page.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }
    
    // The listener only observes touch events in dispatchTouchEvent; it is not registered with the view
    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        this.touchListener = listener;
    }
    
    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev){
        if(touchListener != null){
            touchListener.onTouch(this,ev);
        }
        
        try {
            return super.dispatchTouchEvent(ev);
        }catch (Exception e){
            // A failed dispatch is reported as consumed.
            return true;
        }
    }
    
    @Override
    public final void draw(Canvas canvas) {
        try {
            super.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public final int getChildDrawingOrder(int childCount, int i) {
        try {
            return super.getChildDrawingOrder(childCount, i);
        } catch (Exception e) {
            e.printStackTrace();
            // Falls back to drawing children in index order.
            return i;
        }
    }
    
    @Override
    public final boolean onInterceptTouchEvent(final MotionEvent ev) {
        // Returning false leaves the gesture to the children, so with sliding disabled the pager
        // never starts a page drag; a null event is refused before the base class sees it.
        if(!slideEnabled || ev == null){
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    
    
    public void setSlide(boolean v){
        slideEnabled = v;
    }
}
