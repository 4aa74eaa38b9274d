/*
 * Function0 that stores four untyped arguments and an id. When invoked, it casts them to the types
 * the chosen target needs and forwards them. The targets are a plugin "加载到资源" event,
 * CameraFactoryAdapter, InfiniteTransitionKt, or a rule-group run over an EON document through MKV
 * or QvBoFangQi. Callers must pass the arguments in the order each case reads them, because a
 * wrong type only surfaces as ClassCastException when invoke runs.
 */
package app.task;

import android.content.Context;

import androidx.camera.camera2.adapter.CameraFactoryAdapter;
import androidx.camera.camera2.impl.CameraInteropStateCallbackRepository;
import androidx.camera.core.impl.CameraThreadConfig;
import androidx.compose.animation.core.InfiniteRepeatableSpec;
import androidx.compose.animation.core.InfiniteTransition;
import androidx.compose.animation.core.InfiniteTransitionKt;

import app.jian.JianNodeEvaluator;

import cn.obsavan.extend.studio.mk.MKV;
import cn.obsavan.extend.studio.mk._function._bofangqi.QvBoFangQi;
import cn.obsavan.theme.app.Page;
import cn.nr19.jian.object.EON;

import kotlin.Unit;

public final class ComposeProviderTask implements kotlin.jvm.functions.Function0 {
    public final int id;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * The id comes last in the parameter list, after the four payload arguments.
     */
    public ComposeProviderTask(Object first, Object second, Object third, Object fourth, int id) {
        this.id = id;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final Object invoke() {
        switch (id) {
            case 0: {
                FunctionHost host = (FunctionHost) this.first;
                Page w = (Page) this.second;
                String imgUrl = (String) this.third;
                String imgType = (String) this.fourth;
                Object[] args = {w, imgUrl, imgType};
                // The event carries page, image URL and image type in that order. The host
                // supplies only its notifier.
                host.notifier.dispatchEvent("加载到资源", args);
                return Unit.INSTANCE;
            }
            case 1: {
                return CameraFactoryAdapter.a((Context) this.first, (CameraThreadConfig) this.second, (CameraFactoryAdapter) this.third, (CameraInteropStateCallbackRepository) this.fourth);
            }
            case 2: {
                Object initialValue = this.first;
                InfiniteTransition.TransitionAnimationState animation = (InfiniteTransition.TransitionAnimationState) this.second;
                Object targetValue = this.third;
                InfiniteRepeatableSpec transitionSpec = (InfiniteRepeatableSpec) this.fourth;
                return InfiniteTransitionKt.a(initialValue, animation, targetValue, transitionSpec);
            }
            case 3: {
                MKV mkv = (MKV) this.first;
                MKV.RegGroup group = (MKV.RegGroup) this.second;
                EON doc = (EON) this.third;
                JianNodeEvaluator ev = (JianNodeEvaluator) this.fourth;
                return MKV.runRegGroup(mkv, group, doc, ev);
            }
            // Any id other than 0 to 3, negatives included, lands here. The arguments are in the
            // same order as case 3, but the first is a QvBoFangQi instead of an MKV.
            default: {
                return QvBoFangQi.parseDone((QvBoFangQi) this.first, (MKV.RegGroup) this.second, (EON) this.third, (JianNodeEvaluator) this.fourth);
            }
        }
    }
}
