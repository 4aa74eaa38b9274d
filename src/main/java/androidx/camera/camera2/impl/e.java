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

import io.ktor.util.date.Month;
import io.ktor.util.h;

import java.util.TimeZone;

import kotlin.Result;
import kotlin.text.Regex;

import functions.Action;

import serializers.EnumValuesSerializer;

import zxingcpp.BarcodeReader;
import kotlin.Unit;
import com.blankj.utilcode.util.StringUtils;

/**
 * Produces a value chosen by opcode. Opcodes 0 to 18 have cases; any other value returns a Month
 * enum serializer.
 */
public final class e implements Action {
    public final int a;

    public e(int opcode) {
        this.a = opcode;
    }

    @Override
    public final Object invoke() {
        switch (this.a) {
            case 18: {
                return SaveableStateHolderKt.a();
            }
            case 17: {
                TimeZone timeZone = io.ktor.util.date.a_2.a;
                // Returns the current epoch time in milliseconds, boxed as a Long.
                return System.currentTimeMillis();
            }
            case 16: {
                return new KeySet();
            }
            case 15: {
                return Unit.INSTANCE;
            }
            case 14: {
                return new h();
            }
            case 13: {
                Object object;
                // Construction failure is caught and wrapped as a failed Result, so this case
                // returns null instead of throwing. Callers must handle null.
                try {
                    object = Result.constructor_impl(new BarcodeReader(new BarcodeReader.Options(null, true, true, true, true, true, false, null, 0, 0, 0, 0, false, false, false, false, false, null, BarcodeReader.TextMode.PLAIN, 262081, null)));
                } catch (Throwable throwable) {
                    object = androidx.camera.camera2.adapter.c_2.e(throwable);
                }
                return (BarcodeReader) (!Result.isFailure_impl(object) ? object : null);
            }
            case 12: {
                DialogUtils2.dismiss(null, true);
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
            case 7: {
                return CompositionErrorContextKt.a();
            }
            case 6: {
                return SurfaceKt.a();
            }
            case 5: {
                return MaterialThemeKt.b();
            }
            case 4: {
                return AppBarKt.e();
            }
            case 3: {
                return TextSelectionColorsKt.a();
            }
            case 2: {
                return TextContextMenuProviderKt.b();
            }
            case 1: {
                return OverscrollConfiguration_androidKt.a();
            }
            case 0: {
                return CameraCallbackMap.j();
            }
        }
        // values() returns a new array on each call, so every serializer gets its own copy.
        Month[] months = Month.values();
        return new EnumValuesSerializer<>("io.ktor.util.date.Month", months);
    }
}
