/*
 * Closes the dialog registered in DialogHolder. It stops at once when no view is registered or no
 * current activity exists. Otherwise it locks the current activity to portrait, detaches the view
 * from the decor view if attached there, tells the stored result callback false, and queues a
 * w_2(18) action through App.withActivity. It clears both DialogHolder fields last and returns
 * Unit on every path.
 */
package androidx.camera.camera2.impl;

import android.animation.Animator;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.camera2.pipe.FrameInfo;
import androidx.camera.camera2.pipe.core.ProcessingQueue;
import androidx.camera.core.UseCase;
import androidx.camera.core.impl.utils.UseCaseUtil;
import androidx.compose.animation.core.AnimationScope;
import androidx.compose.animation.core.AnimationVector1D;
import androidx.compose.animation.core.AnimationVector2D;
import androidx.compose.animation.core.KeyframesSpec;
import androidx.compose.animation.core.SuspendAnimationKt;
import androidx.compose.animation.core.VectorConvertersKt;
import androidx.compose.foundation.ProgressSemanticsKt;
import androidx.compose.foundation.ScrollState;
import androidx.compose.foundation.layout.WindowInsetsHolder;
import androidx.compose.foundation.layout.WindowInsetsPadding_androidKt;
import androidx.compose.foundation.text.input.internal.ComposeInputMethodManager_androidKt;
import androidx.compose.foundation.text.input.internal.selection.TextFieldSelectionState;
import androidx.compose.foundation.text.selection.SelectionMagnifierKt;
import androidx.compose.material3.ButtonKt;
import androidx.compose.material3.FloatingActionButtonKt;
import androidx.compose.material3.ProgressIndicatorKt;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.semantics.SemanticsPropertyReceiver;
import androidx.compose.ui.text.SaversKt;
import androidx.compose.ui.text.Savers_androidKt;
import androidx.compose.ui.text.font.FontFamilyResolverImpl;
import androidx.compose.ui.text.font.TypefaceResult;
import androidx.core.animation.AnimatorKt;

import app.action2.DialogHolder;

import cn.obsavan.apps.App;

import java.util.List;


import functions.ValueCallback2;
import kotlin.Unit;

/**
 * Tears down the dialog held in DialogHolder, whatever the opcode.
 */
public final class j_2 implements ValueCallback2 {
    public final int a;

    public j_2(int opcode) {
        this.a = opcode;
    }

    @Override
    public final Object invoke(Object object) {
        AppCompatActivity activity = (AppCompatActivity) object;

        boolean is;

        // With no registered view nothing changes and Unit is returned.
        if (DialogHolder.view == null) {
            return Unit.INSTANCE;
        }

        Activity activity1 = App.Companion.getInstance().getActivity();
        // With no current activity the method returns before touching DialogHolder, so its view
        // and callback stay registered.
        if(activity1 == null){
            return Unit.INSTANCE;
        }

        activity1.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View view = DialogHolder.view;

        Activity activity2 = App.Companion.getInstance().getActivity();

        View decorView = activity2.getWindow().getDecorView();
        // The decor view is cast to FrameLayout; a different root type throws ClassCastException.
        FrameLayout root = (FrameLayout)decorView;
        if (view != null) {
            is = view.getParent() == root;
        } else {
            is = false;
        }

        // Removes the view only when its direct parent is this decor view; a view attached under
        // another parent stays where it is.
        if (is) {
            root.removeView(view);
        }

        ValueCallback2 cb = DialogHolder.onResult;
        if (cb != null) {
            // The callback receives false before the fields below are cleared, so it still sees
            // DialogHolder as it was.
            cb.invoke(false);
        }

        w_2 f = new w_2(18);

        App.Companion.withActivity(new cn.wellalix.page.web.WrappedCallbackFunction(f, 2));

        // Clearing both fields makes any later call take the early return at the null check.
        DialogHolder.onResult = null;
        DialogHolder.view = null;

        return Unit.INSTANCE;
    }
}
