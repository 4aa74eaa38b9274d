/*
 * Builds a strip of padded, vertically centred TextViews and hooks into touch dispatch.
 * addTextView creates each item and hands its position at creation time to a ClickDispatcher.
 * dispatchTouchEvent first resets its own flag and lets the children handle the event. It then
 * clears the flag on every enclosing JianTagGroup, and reports the event to dispatchTouchCallback
 * only if its own flag is still set.
 */
package app.editor.condition;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.fragment.ClickDispatcher;

import cn.obsavan.mbrowser.R;
import cn.obsavan.toolutils.utils.DisplayUtils;
import cn.obsavan.toolutils.utils.ImageUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import com.blankj.utilcode.util.ColorUtils;

/**
 * Horizontal row of clickable text items.
 */
public final class TextRowLayout extends LinearLayout {

    /**
     * Invoked with each dispatched MotionEvent unless callbackDispatchTouch was set false while
     * super.dispatchTouchEvent ran. Its Boolean result is ignored, so it cannot change what
     * dispatchTouchEvent returns.
     */
    @Nullable
    public Function1<? super MotionEvent, Boolean> dispatchTouchCallback;

    @Nullable
    public Function1<? super Integer, Unit> onItemClickListener;
    /**
     * Set back to true at the start of every dispatch. Clearing it therefore only suppresses the
     * callback for the event currently being dispatched.
     */
    public boolean callbackDispatchTouch;
    public boolean moveView;
    public int textColor;

    public TextRowLayout(@Nullable Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        // Items copy textColor when addTextView creates them. Changing it later affects only items
        // added afterwards.
        this.textColor = ColorUtils.getColor(R.color.name);
        this.callbackDispatchTouch = true;
    }

    @NotNull
    public final TextView addTextView(@NotNull String str) {
        final int textColor = getTextColor();
        TextView textView = new TextView(getContext());
        textView.setText(str);
        textView.setTextColor(textColor);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(16.0f);
        int dpToPx = DisplayUtils.dpToPx(10);
        textView.setPadding(dpToPx, 0, dpToPx, 0);
        // The index is the child count before adding, so with two children already present the new
        // item gets 2. Removing or reordering children later does not renumber listeners that were
        // already attached.
        final int childCount = getChildCount();
        textView.setOnClickListener(new ClickDispatcher(this, childCount, 1));
        // Width wraps the text and height fills the row, which is why CENTER_VERTICAL gravity is
        // what centres the text.
        addView(textView, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        ImageUtils.setSelectableBackground(textView);
        return textView;
    }

    @Override
    public final boolean dispatchTouchEvent(@NotNull MotionEvent motionEvent) {
        this.callbackDispatchTouch = true;
        boolean dispatchTouchEvent = super.dispatchTouchEvent(motionEvent);
        // stop enclosing tag groups from reporting this touch themselves
        ViewParent parent = getParent();
        // Climbs through every ViewGroup ancestor, not just the nearest, so all enclosing
        // JianTagGroups are told not to report this touch. The loop ends at the first parent that
        // is not a ViewGroup.
        while (parent instanceof ViewGroup) {
            if (parent instanceof JianTagGroup) {
                ((JianTagGroup) parent).setCallbackDispatchTouch(false);
            }
            parent = ((ViewGroup) parent).getParent();
        }
        if (this.callbackDispatchTouch) {
            Function1<? super MotionEvent, Boolean> callback = this.dispatchTouchCallback;
            if (callback != null) {
                callback.invoke(motionEvent);
            }
        }
        // Returns whatever the normal child dispatch decided; the callback never changes the
        // result.
        return dispatchTouchEvent;
    }

    @Nullable
    public final Function1<MotionEvent, Boolean> getDispatchTouchCallback() {
        return (Function1<MotionEvent, Boolean>) this.dispatchTouchCallback;
    }

    @Nullable
    public final Function1<Integer, Unit> getOnItemClickListener() {
        return (Function1<Integer, Unit>) this.onItemClickListener;
    }

    public final int getTextColor() {
        return this.textColor;
    }

    public final void setCallbackDispatchTouch(boolean z) {
        this.callbackDispatchTouch = z;
    }

    public final void setDispatchTouchCallback(@Nullable Function1<? super MotionEvent, Boolean> callback) {
        this.dispatchTouchCallback = callback;
    }

    public final void setMoveView(boolean z) {
        this.moveView = z;
    }

    public final void setOnItemClickListener(@Nullable Function1<? super Integer, Unit> callback) {
        this.onItemClickListener = callback;
    }

    public final void setTextColor(int i) {
        this.textColor = i;
    }
}
