/*
 * Builds and posts the app's simple dialogs: text and number input, confirm, anchored list menus
 * and result messages. Every input variant funnels into showDialog, which wraps the caller's
 * BiFunction in MultiAction and FiveArgInvoker and hands an InputDialog to
 * App.Companion.withActivity. InputDialog in turn calls bindFloatLabeledEdit to set up each
 * labeled field. Single-value callbacks are adapted to the BiFunction by StringCallbackAdapter.
 */
package cn.obsavan.apps.utils;

import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.browser.CallbackDispatcher;
import app.browser.MultiAction;
import cn.obsavan.apps.App;
import cn.obsavan.mbrowser.R;
import cn.obsavan.toolutils.view.FloatLabeledEdit.FloatLabeledEditText;
import com.blankj.utilcode.util.StringUtils;
import app.files.ViewHelper;
import functions.FiveArgCallback;
import functions.BiFunction;
import functions.ValueCallback2;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DialogUtils2 {

    /**
     * @param value       初始值
     * @param returnValue 接受返回值
     */
    public static void showInputDialog(@Nullable String title, @Nullable String hint, @NotNull String value, int minLines, @NotNull ValueCallback2 returnValue) {
        // 多行时附加多行输入标志
        int inputType = minLines > 1 ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE : InputType.TYPE_CLASS_TEXT;
        // Only the first field is used here. The second hint and text are null, so that field is
        // hidden, and the null button labels fall back to the defaults InputDialog picks.
        showDialog(title, hint, null, value, null, null, null, inputType, minLines, new StringCallbackAdapter(returnValue, 1));
    }

    /**
     * 完整对话框方法
     */
    public static void showDialog(@Nullable String title, @Nullable String hint, @Nullable String hint2, @Nullable String text, @Nullable String text2, @Nullable String okText, @Nullable String cancelText, int inputType, int minLines, @NotNull BiFunction returnValue) {
        // Every overload ends here. The third hint is passed to InputDialog as null, so its check
        // view stays hidden for dialogs built by this class.
        MultiAction action = new MultiAction(returnValue, 3);
        FiveArgCallback callback = new FiveArgInvoker(action);
        App.Companion.withActivity(new InputDialog(title, hint, text, inputType, minLines, hint2, text2, okText, cancelText, null, callback));
    }

    /**
     * 确认对话框
     */

    public static void showConfirmDialog(@Nullable String title, @Nullable String hint, @Nullable String hint2, @Nullable String text, @Nullable String text2, @NotNull BiFunction returnValue) {
        showDialog(title, hint, hint2, text, text2, App.Companion.getString2(R.string.确定), App.Companion.getString2(R.string.取消), InputType.TYPE_CLASS_TEXT, 1, returnValue);
    }

    /**
     * 单行输入对话框
     */
    public static void showSingleLineInput(@Nullable String title, @Nullable String hint, @NotNull String value, @NotNull ValueCallback2 returnValue) {
        showInputDialog(title, hint, value, 1, returnValue);
    }

    /**
     * 数字输入快捷方法
     */
    public static void showMultiLineInput(@Nullable String title, @Nullable String hint, @NotNull ValueCallback2 returnValue) {
        // Shows one empty single-line field with numeric input (TYPE_CLASS_NUMBER, minLines 1) and
        // no preset text.
        showDialog(title, hint, null, null, null, null, null, InputType.TYPE_CLASS_NUMBER, 1, new StringCallbackAdapter(returnValue, 0));
    }

    /**
     * 在锚点视图的位置弹出列表菜单
     */
    public static void showAnchoredMenu(@NotNull View anchor, @NotNull ValueCallback2 returnValue, @NotNull String... items) {
        // The menu is placed at the anchor's on-screen coordinates. Each string becomes one
        // ListItem in the given order, and an empty items array yields an empty list.
        float x = ViewHelper.getScreenX(anchor);
        float y = ViewHelper.getScreenY(anchor);
        ArrayList list = new ArrayList<>();
        for (String item : items) {
            list.add(new cn.wellalix.widget.listview.ListItem(item));
        }
        App.Companion.withActivity(new ListCardBuilder(list, 0, x, y, returnValue));
    }

    /**
     * A null fet is ignored and a null hint hides the field. Otherwise the hint is set, and the
     * child at index 1, when it is a TextView, gets the text and line settings. Multi-line means
     * minLines > 1. For example, minLines 5 gives maxLines 5, a minimum of 3 lines, top-start
     * gravity and wrap-content height. minLines 1 or less gives a single, horizontally scrolling
     * line.
     */
    public static void bindFloatLabeledEdit(@Nullable FloatLabeledEditText fet, @Nullable String hint, @Nullable String text, int inputType, int minLines) {
        if (fet != null) {
            if (hint == null) {
                fet.setVisibility(View.GONE);
            } else {
                fet.setHint(hint);
                if (fet.getChildCount() > 1) {
                    View child = fet.getChildAt(1);
                    if (child instanceof TextView) {
                        boolean isMultiLine = minLines > 1;
                        TextView tv = (TextView) child;
                        tv.setText(text);
                        // 多行时附加多行输入标志
                        int finalInputType = isMultiLine ? inputType | 393216 : inputType;
                        tv.setInputType(finalInputType);
                        tv.setSingleLine(!isMultiLine);
                        int maxLines = isMultiLine ? minLines : 1;
                        tv.setMaxLines(maxLines);
                        int shownMinLines;
                        if (isMultiLine) {
                            shownMinLines = Math.min(minLines, 3);
                        } else {
                            shownMinLines = 1;
                        }
                        tv.setMinLines(shownMinLines);
                        tv.setHorizontallyScrolling(!isMultiLine);
                        if (isMultiLine) {
                            // 左上对齐
                            tv.setGravity(Gravity.TOP | Gravity.START);
                            // 动态调整容器高度（仅适用于LinearLayout）
                            ViewGroup.LayoutParams lp = fet.getLayoutParams();
                            // Height and weight are reset only when the parent is a LinearLayout;
                            // under any other parent the field keeps its layout size.
                            LinearLayout.LayoutParams finalLp = lp instanceof LinearLayout.LayoutParams ? (LinearLayout.LayoutParams) lp : null;
                            if (finalLp != null) {
                                finalLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                finalLp.weight = 0f;
                                fet.setLayoutParams(finalLp);
                            }
                        }
                        tv.postInvalidate();
                    }
                    fet.postInvalidate();
                }
            }
        }
    }

    /**
     * 显示成功或失败的提示，附带可选的说明文字
     */
    public static void showResultToast(@Nullable String msg, boolean iso) {
        // A non-null msg is added on its own line after the 成功 or 失败 text; a null msg shows the
        // bare word.
        if (iso) {
            if (msg == null) {
                showMessage(StringUtils.getString(R.string.成功));
            } else {
                showMessage(StringUtils.getString(R.string.成功) + "\n" + msg);
            }
        } else {
            if (msg == null) {
                showMessage(StringUtils.getString(R.string.失败));
            } else {
                showMessage(StringUtils.getString(R.string.失败) + "\n" + msg);
            }
        }
    }

    public static final void showMessage(@NotNull String text) {
        // ShareBitmapTarget also lands here, passing an exception's text when sharing fails.
        ConfirmOrEditAction request = new ConfirmOrEditAction(null, text, App.Companion.getString2(R.string.确定), null, new CallbackDispatcher(5), 0);
        App.Companion.withActivity(request);
    }
}
