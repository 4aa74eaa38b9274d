package androidx.camera.camera2.impl;

import androidx.compose.foundation.OverscrollConfiguration_androidKt;
import androidx.compose.foundation.text.contextmenu.provider.TextContextMenuProviderKt;
import androidx.compose.foundation.text.selection.TextSelectionColorsKt;
import androidx.compose.material3.AppBarKt;
import androidx.compose.material3.MaterialThemeKt;
import androidx.compose.material3.SurfaceKt;
import androidx.compose.runtime.saveable.SaveableStateHolderKt;
import androidx.compose.runtime.tooling.CompositionErrorContextKt;

import cn.obsavan.apps.utils.DialogUtils2;

import app.cache2.KeySet;


import java.util.TimeZone;

import kotlin.text.Regex;

import functions.Action;


import zxingcpp.BarcodeReader;
import kotlin.Unit;
import com.blankj.utilcode.util.StringUtils;

/**
 * Produces a value chosen by opcode. Opcodes without a case return Unit.
 */
public final class e implements Action {
    public final int a;

    public e(int opcode) {
        this.a = opcode;
    }

    @Override
    public final Object invoke() {
        switch (this.a) {
            case 16: {
                return new KeySet();
            }
            case 15: {
                return Unit.INSTANCE;
            }
            case 13: {
                // Construction failure is caught, so this case returns null instead of throwing.
                // Callers must handle null.
                try {
                    // Library defaults, with the five try* flags on and plain text.
                    BarcodeReader.Options options = new BarcodeReader.Options();
                    options.setTryHarder(true);
                    options.setTryRotate(true);
                    options.setTryInvert(true);
                    options.setTryDownscale(true);
                    options.setTryDenoise(true);
                    options.setTextMode(BarcodeReader.TextMode.PLAIN);
                    return new BarcodeReader(options);
                } catch (Throwable throwable) {
                    return null;
                }
            }
            case 12: {
                DialogUtils2.showResultToast(null, true);
                return Unit.INSTANCE;
            }
            case 11: {
                String message = StringUtils.getString(cn.obsavan.mbrowser.R.string.成功);
                DialogUtils2.showMessage(message);
                return Unit.INSTANCE;
            }
            // Has no side effects and only returns Unit.INSTANCE.
            case 10: {
                return Unit.INSTANCE;
            }
            case 9: {
                // Matches text such as "androidx.recyclerview.widget.RecyclerView{...}" up to the
                // first closing brace, so nested braces are not covered.
                return new Regex("androidx\\.recyclerview\\.widget\\.RecyclerView\\{[^}]*\\}");
            }
            case 8: {
                // Group 1 captures the id name. For example, "android:id/title" yields "title",
                // and "app:id/btn_ok" yields "btn_ok".
                return new Regex("(?:app|android):id/([A-Za-z0-9_]+)");
            }
        }
        // Any other opcode does nothing.
        return Unit.INSTANCE;
    }
}
