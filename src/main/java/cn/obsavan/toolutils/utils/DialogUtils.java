/*
 * Helpers that size, place and show dialogs and popups over the top activity. Size values from -5
 * to -8 act as presets: resolveSize turns them into fixed dp values or fractions of a screen size,
 * and showPopupAt uses it before clamping width, height and x to the screen. The input, list and
 * message dialogs are wrapped in ActivityInvoker and handed to ThreadUtils.runOnUiThread, so they
 * can be requested from any thread. showEditPopup and showPopupAt call PopupManager directly and
 * do not switch threads themselves.
 */
package cn.obsavan.toolutils.utils;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.obsavan.apps.luyou.net.NetCallbackAdapter;
import cn.obsavan.apps.utils.LambdaDispatcher;
import cn.obsavan.apps.utils.StringCallbackAdapter;
import cn.obsavan.extend.jian.ActionParams;
import cn.obsavan.gecko.ActivityInvoker;
import cn.obsavan.mbrowser.R;
import cn.obsavan.toolutils.view.FloatLabeledEdit.FloatLabeledEditText;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ColorUtils;
import cn.obsavan.toolutils.utils.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;

import app.dialog.PopupManager;
import app.list.DataItem;
import functions.ValueCallback2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 对话框工具类
 */
public final class DialogUtils {

    /**
     * 解析尺寸
     */
    public static int resolveSize(int screenSize, int size) {
        // With screenSize 0, the presets -5 to -8 map to 220, 260, 320 and 390 dp. Any other
        // value, including -1 and -2, is returned unchanged.
        if (screenSize == 0) {
            switch (size) {
                case -5: return DisplayUtils.dpToPx(220);
                case -6: return DisplayUtils.dpToPx(260);
                case -7: return DisplayUtils.dpToPx(320);
                case -8: return DisplayUtils.dpToPx(390);
                default: return size;
            }
        } else {
            // Otherwise the presets become 35%, 65%, 80% and 95% of screenSize, truncated to an
            // int. For example, screenSize 1080 with -6 gives 702.
            switch (size) {
                case -5: return (int) (screenSize * 0.35);
                case -6: return (int) (screenSize * 0.65);
                case -7: return (int) (screenSize * 0.8);
                case -8: return (int) (screenSize * 0.95);
                default: return size;
            }
        }
    }

    /**
     * 显示编辑框
     */
    public static void showEditDialog(@Nullable String name, @Nullable String hint, @NotNull String text, @NotNull ValueCallback2 callback) {
        StringCallbackAdapter adapter = new StringCallbackAdapter(callback, 2);
        NetCallbackAdapter netCallback = new NetCallbackAdapter(adapter, 3);
        InputResultHandler resultHandler = new InputResultHandler(netCallback);
        // 393217：多行文本输入
        InputDialogBuilder inputDialog = new InputDialogBuilder(name, hint, text, 393217, "", null, null, null, resultHandler);
        // The builder is posted to the UI thread, so this method may be called from a background
        // thread.
        ThreadUtils.runOnUiThread(new ActivityInvoker(inputDialog, 1));
    }

    /**
     * 显示数字编辑框
     */
    public static void showNumberEditDialog(@NotNull String name, @NotNull String hint, @NotNull String value, @NotNull ValueCallback2 callback) {
        LambdaDispatcher dispatcher = new LambdaDispatcher(callback, 10);
        NetCallbackAdapter netCallback = new NetCallbackAdapter(dispatcher, 3);
        InputResultHandler resultHandler = new InputResultHandler(netCallback);
        // 12290：带符号的小数输入
        InputDialogBuilder inputDialog = new InputDialogBuilder(name, hint, null, 12290, value, null, null, null, resultHandler);
        ThreadUtils.runOnUiThread(new ActivityInvoker(inputDialog, 1));
    }

    /**
     * 显示列表项弹出框
     */
    public static void showListPopup(float x, float y, @NotNull ValueCallback2 callback, @NotNull String... items) {
        // Each string becomes one DataItem, in the given order. x and y are passed on unchanged.
        ArrayList<DataItem> dataItems = new ArrayList<>();
        for (String item : items) {
            dataItems.add(new DataItem(item));
        }
        ListCardBuilder listCard = new ListCardBuilder(dataItems, x, y, callback);
        ThreadUtils.runOnUiThread(new ActivityInvoker(listCard, 1));
    }

    /**
     * 显示列表选择弹出框（从View）
     */
    public static void showListPopupAt(@NotNull View view, @NotNull ValueCallback2 callback, @NotNull String... items) {
        // The popup is placed at the view's top-left corner in screen coordinates. The varargs
        // array is copied before it is passed on.
        showListPopup(DisplayUtils.getScreenX(view), DisplayUtils.getScreenY(view), callback, Arrays.copyOf(items, items.length));
    }

    /**
     * 设置标签编辑框的提示
     */
    public static void setLabeledHint(@Nullable FloatLabeledEditText editText, @Nullable String title, @Nullable String text, int inputType) {
        if (editText == null) return;
        // A null title hides the whole field instead of labelling it.
        if (title == null) {
            editText.setVisibility(View.GONE);
            return;
        }
        editText.setHint(title);
        // The text and input type are set only when a second child exists and is a TextView. With
        // one child or fewer, only the hint is set.
        if (editText.getChildCount() > 1) {
            View view = editText.getChildAt(1);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                tv.setText(text);
                tv.setInputType(inputType);
                // The field is made multi-line with wrapping, so long text does not run along a
                // single scrolling line.
                tv.setSingleLine(false);
                tv.setHorizontallyScrolling(false);
                tv.postInvalidate();
            }
            editText.postInvalidate();
        }
    }

    /**
     * 显示编辑弹出框（从TextView）
     */
    public static void showEditPopup(@NotNull TextView view, @NotNull ValueCallback2 callback) {
        Activity activity = ActivityUtils.getTopActivity();
        // The editor copies the view's text and text colours, so it matches the view it is shown
        // over.
        EditText editText = new EditText(view.getContext());
        editText.setTextSize(16);
        editText.setText(view.getText().toString());
        editText.setPadding(DisplayUtils.dpToPx(6), DisplayUtils.dpToPx(2), DisplayUtils.dpToPx(6), DisplayUtils.dpToPx(2));
        editText.setTextColor(view.getTextColors());
        editText.setBackgroundColor(ColorUtils.getColor(R.color.back));
        editText.setMinHeight(DisplayUtils.dpToPx(35));
        editText.setMinWidth(DisplayUtils.dpToPx(60));
        
        float screenX = DisplayUtils.getScreenX(view);
        int screenWidth = com.blankj.utilcode.util.ScreenUtils.getScreenWidth();
        // The x position is capped at a third of the screen width. For example, on a 1080 px
        // screen a view at x 900 gets its editor at x 360.
        if (screenX > screenWidth / 3) {
            screenX = screenWidth / 3.0F;
        }
        
        // requireNonNull throws if there is no top activity. The status bar height is subtracted
        // from the view's screen y before the popup is placed.
        PopupManager.DismissableDialog dialog = new PopupManager(Objects.requireNonNull(activity))
                .showPopup(editText, -2, -2, screenX, DisplayUtils.getScreenY(view) - ComposeWidgets.getStatusBarHeight(ActivityUtils.getTopActivity()));
        
        com.blankj.utilcode.util.KeyboardUtils.showSoftInput(editText);
        
        // The callback is reached through the dismiss listener, which is assigned only after the
        // popup is already showing.
        dialog.dismissListener = new EditTextCallback(editText, callback);
    }

    /**
     * 显示弹出框（指定位置）
     */
    public static void showPopupAt(@NotNull View view, float x, float y, int width, int height, @NotNull ValueCallback2 callback) {
        int screenWidth = com.blankj.utilcode.util.ScreenUtils.getScreenWidth();
        int screenHeight = com.blankj.utilcode.util.ScreenUtils.getScreenHeight();
        
        int finalWidth = width;
        // Presets -5 to -8 go through resolveSize with screenSize 0, so they become fixed dp
        // widths. For example, -7 becomes 320 dp.
        if (width < -2) {
            finalWidth = resolveSize(0, width);
        }
        
        // 确保宽度合理
        switch (finalWidth) {
            // -2 and 0 both fall back to 260 dp, and -1 means the full screen width. The result is
            // then capped at the screen width.
            case -2: finalWidth = DisplayUtils.dpToPx(260); break;
            case -1: finalWidth = screenWidth; break;
            case 0: finalWidth = DisplayUtils.dpToPx(260); break;
        }
        if (finalWidth > screenWidth) {
            finalWidth = screenWidth;
        }
        
        int finalHeight = height;
        // A height of 0 is chosen from y. Near the top ninth of the screen the popup takes 80% of
        // the height, otherwise it is 390 dp. For example, on a 2400 px screen y 200 is below 266,
        // so the height is 1920.
        if (height == 0) {
            if (y < screenHeight / 9) {
                finalHeight = (int) (screenHeight * 0.8);
            } else {
                finalHeight = DisplayUtils.dpToPx(390);
            }
        }
        // The height is capped at 800 dp. If it is still taller than the screen, it is cut to 90%
        // of the screen height.
        if (finalHeight > DisplayUtils.dpToPx(800)) {
            finalHeight = DisplayUtils.dpToPx(800);
        }
        if (finalHeight > screenHeight) {
            finalHeight = (int) (screenHeight * 0.9);
        }
        
        // 纠正X位置
        float finalX = x - (finalWidth / 3);
        // The popup starts a third of its width left of x. If that is negative, it starts at x
        // itself, or at 0 when x is not positive. For example, x 100 with width 780 gives 100
        // minus 260, which is negative, so it starts at 100.
        if (finalX < 0) {
            if (x > 0) {
                finalX = x;
            } else {
                finalX = 0;
            }
        }
        // Only widths above 10 px and up to 80% of the screen are kept 6 dp from either edge.
        // Wider popups keep the x worked out above.
        if (finalWidth > 10 && finalWidth <= screenWidth * 0.8) {
            int spaceX = DisplayUtils.dpToPx(6);
            if (finalX < spaceX) {
                finalX = spaceX;
            } else if (finalX + finalWidth >= screenWidth) {
                finalX = screenWidth - spaceX - finalWidth;
            }
        }
        
        // The shown dialog is handed to the callback instead of being returned. y is used exactly
        // as given.
        callback.invoke(new PopupManager(Objects.requireNonNull(ActivityUtils.getTopActivity())).showPopup(view, finalWidth, finalHeight, finalX, y));
    }

    /**
     * 显示提示弹出框
     */
    public static void showAlert(@NotNull String message) {
        // Only a confirm label is passed here. showConfirm and showDeleteConfirm also pass a
        // cancel label and the caller's callback.
        androidx.compose.foundation.gestures.s_2 dialog = new androidx.compose.foundation.gestures.s_2(message, StringUtils.getString(R.string.确定), null, new ActionParams(12), 5);
        ThreadUtils.runOnUiThread(new ActivityInvoker(dialog, 1));
    }

    /**
     * 显示确认弹出框
     */
    public static void showConfirm(@NotNull String message, @NotNull ValueCallback2 callback) {
        androidx.compose.foundation.gestures.s_2 dialog = new androidx.compose.foundation.gestures.s_2(message, StringUtils.getString(R.string.确定), StringUtils.getString(R.string.取消), callback, 5);
        ThreadUtils.runOnUiThread(new ActivityInvoker(dialog, 1));
    }

    /**
     * 显示删除确认
     */
    public static void showDeleteConfirm(@NotNull ValueCallback2 callback) {
        // Same as showConfirm, but with the fixed delete-confirmation message.
        androidx.compose.foundation.gestures.s_2 dialog = new androidx.compose.foundation.gestures.s_2(StringUtils.getString(R.string.删除确认), StringUtils.getString(R.string.确定), StringUtils.getString(R.string.取消), callback, 5);
        ThreadUtils.runOnUiThread(new ActivityInvoker(dialog, 1));
    }
}
