/*
 * Dispatches a one-argument callback by a selector fixed at construction. Each case casts its
 * argument to the type that case expects (a tab fragment, an activity, a bookmark or a Boolean
 * result) and acts on it. Cases 18 to 28 return Unit.INSTANCE. The default case instead turns a
 * StackTraceElement into a class-and-method string through ErrorLogger.concat. Because a is final,
 * one instance runs the same branch on every call.
 */
package androidx.camera.camera2.impl;

import android.animation.Animator;
import android.app.AlertDialog;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.camera2.pipe.Result3A;
import androidx.compose.animation.core.AnimationScope;
import androidx.compose.animation.core.AnimationVector2D;
import androidx.compose.animation.core.KeyframesSpec;
import androidx.compose.animation.core.SeekableTransitionState;
import androidx.compose.animation.core.SuspendAnimationKt;
import androidx.compose.animation.core.TransitionKt;
import androidx.compose.animation.core.VectorConvertersKt;
import androidx.compose.foundation.lazy.LazyListState;
import androidx.compose.foundation.lazy.grid.LazyGridStateKt;
import androidx.compose.material3.ProgressIndicatorKt;
import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.text.SaversKt;
import androidx.compose.ui.text.Savers_androidKt;
import androidx.compose.ui.text.font.FontFamilyResolverImpl;
import androidx.compose.ui.text.font.TypefaceResult;
import androidx.compose.ui.unit.DpOffset;
import androidx.core.animation.AnimatorKt;

import app.action2.UrlRouter;
import app.fragment2.BaseTabFragment;

import cn.wellalix.page.web.WebKt;
import cn.wellalix.page.web.WebPage;
import cn.obsavan.apps.App;
import cn.obsavan.apps.sql.Bookmark;
import cn.obsavan.apps.utils.EmptyClickListener;
import cn.obsavan.apps.utils.FloatPlayerManager;
import cn.obsavan.apps.utils.MultiActionFunction;
import cn.obsavan.theme.app.Page;

import java.util.HashMap;
import java.util.List;

import functions.ValueCallback2;

import kotlin.Unit;

import app.text.ErrorLogger;

public final class w_2 implements ValueCallback2 {
    /**
     * Selector chosen by whoever creates the callback; it picks the switch branch on each invoke
     * call.
     */
    public final int a;

    public w_2(int i) {
        this.a = i;
    }

    @Override // functions.ValueCallback2
    public final Object invoke(Object obj) {
        // Any selector other than 18 to 28 falls through to the default branch, which expects a
        // StackTraceElement.
        switch (this.a) {
            case 18:
                BaseTabFragment baseTabFragment = (BaseTabFragment) obj;
                // getClass() throws NullPointerException on a null fragment before the page
                // lookup, so a null argument fails here rather than inside showPage.
                baseTabFragment.getClass();
                Page currentPage = baseTabFragment.getCurrentPage();
                // With no current page nothing is shown, but Unit is still returned.
                if (currentPage != null) {
                    baseTabFragment.showPage(currentPage);
                }
                return Unit.INSTANCE;
            case 19:
                BaseTabFragment baseTabFragment2 = (BaseTabFragment) obj;
                baseTabFragment2.getClass();
                baseTabFragment2.onShow();
                return Unit.INSTANCE;
            case 20:
                BaseTabFragment baseTabFragment3 = (BaseTabFragment) obj;
                baseTabFragment3.getClass();
                baseTabFragment3.onShow();
                return Unit.INSTANCE;
            case 21:
                BaseTabFragment baseTabFragment4 = (BaseTabFragment) obj;
                baseTabFragment4.getClass();
                baseTabFragment4.onShow();
                HashMap<String, Boolean> hashMap = UrlRouter.tempFiles;
                // Runs after onShow, so the fragment is shown before the in-app route
                // "m:extend-list" is opened through UrlRouter.
                UrlRouter.openInApp("m:extend-list");
                return Unit.INSTANCE;
            case 22:
                BaseTabFragment baseTabFragment5 = (BaseTabFragment) obj;
                baseTabFragment5.getClass();
                baseTabFragment5.onShow();
                return Unit.INSTANCE;
            case 23:
                BaseTabFragment baseTabFragment6 = (BaseTabFragment) obj;
                baseTabFragment6.getClass();
                baseTabFragment6.onShow();
                return Unit.INSTANCE;
            case 24:
                // The result of adding the page's bookmark (WebPage.addBookmark).
                if ((Bookmark) obj != null) {
                    // A non-null bookmark counts as success and toasts 已添加; a null result toasts
                    // 失败.
                    App.Companion.toastRes(cn.obsavan.mbrowser.R.string.已添加);
                } else {
                    App.Companion.toastRes(cn.obsavan.mbrowser.R.string.失败);
                }
                return Unit.INSTANCE;
            case 25:
                AppCompatActivity activity = (AppCompatActivity) obj;
                activity.getClass();
                // The dialog is built on the passed activity, so obj must be an AppCompatActivity.
                // Its message is parsed with Html.fromHtml and its positive button is labelled
                // with the 确定 string and given an EmptyClickListener.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(Html.fromHtml("设定的主题不可用，已为你更改为内置主题 “新式单栏”。"));
                builder.setPositiveButton(App.Companion.getString2(cn.obsavan.mbrowser.R.string.确定), new EmptyClickListener());
                builder.show();
                return Unit.INSTANCE;
            case 26:
                // Unboxing throws NullPointerException on a null result; true toasts 更新拦截规则成功,
                // false toasts 更新拦截规则失败.
                if (((Boolean) obj).booleanValue()) {
                    App.Companion.toastRes(cn.obsavan.mbrowser.R.string.更新拦截规则成功);
                } else {
                    App.Companion.toastRes(cn.obsavan.mbrowser.R.string.更新拦截规则失败);
                }
                return Unit.INSTANCE;
            case 27:
                ((AppCompatActivity) obj).getClass();
                ViewGroup viewGroup = FloatPlayerManager.floatContainer;
                // Child views are removed before the static reference is cleared, so the old
                // container is emptied; dismissFloatWindow then runs with floatContainer already
                // null.
                if (viewGroup != null) {
                    viewGroup.removeAllViews();
                }
                FloatPlayerManager.floatContainer = null;
                FrameLayout container = FloatPlayerManager.floatContainer;
                FloatPlayerManager.dismissFloatWindow();
                return Unit.INSTANCE;
            case 28:
                BaseTabFragment baseTabFragment7 = (BaseTabFragment) obj;
                baseTabFragment7.getClass();
                Page currentPage2 = baseTabFragment7.getCurrentPage();
                // Only a WebPage with a non-null web view gets its HTML requested, with a
                // MultiActionFunction of kind 1 as receiver. A WebPage without one does nothing
                // and shows no toast. Any other page, including a null one (instanceof is false
                // for null), toasts 该页面不支持.
                if (currentPage2 instanceof WebPage) {
                    WebKt mWeb = ((WebPage) currentPage2).getMWeb();
                    if (mWeb != null) {
                        mWeb.getHtml(new MultiActionFunction(1));
                    }
                } else {
                    App.Companion.toast(App.Companion.getString2(cn.obsavan.mbrowser.R.string.该页面不支持));
                }
                return Unit.INSTANCE;
            default:
                // The class name, ".", and the method name are passed to ErrorLogger.concat in
                // that order, and its result is returned as the callback value.
                StackTraceElement element = (StackTraceElement) obj;
                return ErrorLogger.concat(element.getClassName(), ".", element.getMethodName());
        }
    }
}
