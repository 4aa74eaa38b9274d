/*
 * Fills an FvDiaMg dialog when invoked. It pads and styles the dialog's frame, adds bottom padding
 * for the navigation bar, then builds the page named by the "url" argument and sets it as the
 * dialog's view. A missing argument or a page that PageFactory cannot create gives an error view
 * with the 页面丢失 text instead. For a BottomSheetDialog, a layout listener tied to the page and the
 * sheet's behavior is stored on the dialog and registered on the page's view tree.
 */
package cn.obsavan.page.dia;

import android.app.Dialog;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.PageFactory;
import cn.obsavan.mbrowser.R;

import app.files.CommonUtils;
import cn.obsavan.page.local.LocalVueFrame;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import kotlin.Unit;

public final class FvDiaSetupAction implements functions.Action<Unit> {

    public final FvDiaMg dialog;

    public FvDiaSetupAction(FvDiaMg fvDiaMg) {
        this.dialog = fvDiaMg;
    }

    @Override
    public final Unit invoke() {
        FvDiaMg fvDia = dialog;
        View frame = fvDia.getMFrame();
        if (frame != null) {
            frame.setPadding(0, CommonUtils.dpToPx(5), 0, 0);
        }
        View bgFrame = fvDia.getMFrame();
        if (bgFrame != null) {
            bgFrame.setBackgroundResource(R.drawable.bg_fvdia);
        }
        AppCompatActivity ctx = fvDia.getCtx();
        // Height of the navigation bar, used as bottom padding when it takes real space
        int navBarHeight = 0;
        // Before Android R the height comes from a system dimension resource. From R on it is read
        // from the decor view's current root insets, which are null while the view is not
        // attached, leaving 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            int identifier = ctx.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (identifier > 0) {
                navBarHeight = ctx.getResources().getDimensionPixelSize(identifier);
            }
        } else {
            WindowInsets rootWindowInsets = ctx.getWindow().getDecorView().getRootWindowInsets();
            if (rootWindowInsets != null) {
                Insets insets = rootWindowInsets.getInsets(WindowInsets.Type.navigationBars());
                if (insets != null) {
                    navBarHeight = insets.bottom;
                }
            }
        }
        // Heights of 10 px or less, including the 0 left when neither lookup found a value, keep
        // the top-only padding. A height of 126 px, for example, becomes the bottom padding.
        if (navBarHeight > 10) {
            View paddedFrame = fvDia.getMFrame();
            if (paddedFrame != null) {
                paddedFrame.setPadding(0, CommonUtils.dpToPx(5), 0, navBarHeight);
            }
        }
        Bundle arguments = fvDia.getArguments();
        String url = arguments != null ? arguments.getString("url") : null;
        if (url == null) {
            // The f_error layout's root must be a TextView, or the cast below fails.
            View inflated = View.inflate(fvDia.getCtx(), R.layout.f_error, null);
            TextView textView = (TextView) inflated;
            textView.setText(App.Companion.getString2(R.string.页面丢失));
            fvDia.setView(textView);
        } else {
            LocalVueFrame page = PageFactory.createPage(fvDia.getCtx(), url);
            if (page == null) {
                fvDia.setView(PageFactory.createErrorView(fvDia.getCtx(), App.Companion.getString2(R.string.页面丢失)));
            } else {
                page.setOnOpenPageListener((functions.Action) new androidx.camera.camera2.adapter.b_2(fvDia, 20));
                page.setIsDialog(true);
                fvDia.setView(page);
                fvDia.setCodeView(page);
                // The header is looked up under headView first, then head. Whichever is found gets
                // a transparent background, so the bg_fvdia background set on the frame above
                // shows through.
                View head = page.findViewById(R.id.headView);
                if (head == null) {
                    head = page.findViewById(R.id.head);
                }
                if (head != null) {
                    head.setBackgroundResource(android.R.color.transparent);
                }
                Dialog dialog = fvDia.getDialog();
                // The layout listener is attached only for a BottomSheetDialog. getBehavior
                // creates the sheet's behavior when there is none yet.
                if (dialog instanceof BottomSheetDialog) {
                    BottomSheetDialog sheetDialog = (BottomSheetDialog) dialog;
                    BottomSheetBehavior<FrameLayout> bottomSheetBehavior = sheetDialog.getBehavior();
                    // Each invocation replaces the stored listener and registers one more listener
                    // on the page.
                    fvDia.layoutListener = new FvDiaMg.MyOnGlobalLayoutListener(page, bottomSheetBehavior);
                    page.getViewTreeObserver().addOnGlobalLayoutListener(fvDia.layoutListener);
                }
            }
        }
        return Unit.INSTANCE;
    }
}
