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
 * Maps its argument through the function chosen by opcode. Opcodes 0 to 28 delegate directly; any
 * other value tears down the dialog held in DialogHolder.
 */
public final class j_2 implements ValueCallback2 {
    public final int a;

    public j_2(int opcode) {
        this.a = opcode;
    }

    @Override
    public final Object invoke(Object object) {
        switch (this.a) {
            case 28: {
                return AnimatorKt.b((Animator)object);
            }
            case 27: {
                return FontFamilyResolverImpl.a((TypefaceResult.Immutable)object);
            }
            case 26: {
                return Savers_androidKt.b(object);
            }
            case 25: {
                return SaversKt.U(object);
            }
            case 24: {
                return SaversKt.A(object);
            }
            case 23: {
                return SaversKt.z(object);
            }
            case 22: {
                return SaversKt.o(object);
            }
            case 21: {
                return SaversKt.T(object);
            }
            case 20: {
                return SaversKt.d(object);
            }
            case 19: {
                return SaversKt.I(object);
            }
            case 18: {
                return SaversKt.h(object);
            }
            case 17: {
                return SaversKt.B(object);
            }
            case 16: {
                return ProgressIndicatorKt.e((KeyframesSpec.KeyframesSpecConfig)object);
            }
            case 15: {
                return FloatingActionButtonKt.d((SemanticsPropertyReceiver)object);
            }
            case 14: {
                return ButtonKt.d((SemanticsPropertyReceiver)object);
            }
            case 13: {
                return SelectionMagnifierKt.b((AnimationVector2D)object);
            }
            case 12: {
                return TextFieldSelectionState.d((Rect)object);
            }
            case 11: {
                return ComposeInputMethodManager_androidKt.a((View)object);
            }
            case 10: {
                return WindowInsetsPadding_androidKt.b((WindowInsetsHolder)object);
            }
            case 9: {
                return WindowInsetsPadding_androidKt.k((WindowInsetsHolder)object);
            }
            case 8: {
                return ScrollState.d((Integer)object);
            }
            case 7: {
                return ProgressSemanticsKt.a((SemanticsPropertyReceiver)object);
            }
            case 6: {
                return VectorConvertersKt.h((AnimationVector2D)object);
            }
            case 5: {
                return VectorConvertersKt.p((Offset)object);
            }
            case 4: {
                return VectorConvertersKt.d((AnimationVector1D)object);
            }
            case 3: {
                return SuspendAnimationKt.b((AnimationScope)object);
            }
            case 2: {
                return UseCaseUtil.a((UseCase)object);
            }
            case 1: {
                return ProcessingQueue.b((List)object);
            }
            case 0: {
                return CapturePipelineImpl.c((FrameInfo)object);
            }
        }
        // The argument must be an AppCompatActivity or null; this cast runs before any state
        // check.
        AppCompatActivity activity = (AppCompatActivity) object;

        boolean is;

        // With no held dialog view there is nothing to tear down, and the state is left unchanged.
        if (DialogHolder.view == null) {
            return Unit.INSTANCE;
        }

        // Without a current activity this returns early without clearing DialogHolder, so view and
        // onResult stay set for a later call.
        Activity activity1 = App.Companion.getInstance().getActivity();
        if(activity1 == null){
            return Unit.INSTANCE;
        }

        // Orientation is forced to portrait before the view is detached.
        activity1.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View view = DialogHolder.view;

        Activity activity2 = App.Companion.getInstance().getActivity();

        View decorView = activity2.getWindow().getDecorView();
        // Assumes the decor view is a FrameLayout; any other type throws ClassCastException.
        FrameLayout root = (FrameLayout)decorView;
        if (view != null) {
            is = view.getParent() == root;
        } else {
            is = false;
        }

        // The view is removed only when its direct parent is this decor view. A view parented
        // elsewhere stays attached.
        if (is) {
            root.removeView(view);
        }

        // onResult receives false while DialogHolder.view is still set, because the fields are
        // cleared afterwards.
        ValueCallback2 cb = DialogHolder.onResult;
        if (cb != null) {
            cb.invoke(false);
        }

        w_2 f = new w_2(18);

        App.Companion.withActivity(new cn.wellalix.page.web.WrappedCallbackFunction(f, 2));

        // Clearing both fields last makes a repeated call stop at the null check above.
        DialogHolder.onResult = null;
        DialogHolder.view = null;

        return Unit.INSTANCE;
    }
}
