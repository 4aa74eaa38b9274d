package app.providers;

import androidx.activity.result.ActivityResultRegistry;
import androidx.camera.camera2.adapter.GuaranteedConfigurationsUtil;
import androidx.camera.camera2.adapter.i_2;
import androidx.compose.foundation.IndicationKt;
import androidx.compose.material3.InteractiveComponentSizeKt;
import androidx.compose.material3.RippleKt;
import androidx.compose.material3.WideNavigationRailKt;
import androidx.compose.runtime.tooling.InspectionTablesKt;
import androidx.core.backported.fixes.KnownIssues;
import androidx.lifecycle.compose.LocalLifecycleOwnerKt;
import androidx.savedstate.compose.LocalSavedStateRegistryOwnerKt;

import cn.wellalix.page.web.WebKt;
import cn.obsavan.apps.App;
import cn.obsavan.apps.PrivateSpace;
import cn.obsavan.page.web.gecko.u706bu72d0u6865u63a5;

import io.ktor.http.Cookie;

import kotlin.Unit;
import kotlin.text.Regex;

import kotlin.jvm.functions.Function0;

import okhttp3.v_2;

/**
 * This is the zero-argument counterpart of the one-argument dispatcher. Ids outside 0–16 all reach
 * KnownIssues.c().
 */
public final class ProviderInvoker implements Function0 {
    public final int id;

    public ProviderInvoker(int id) {
        this.id = id;
    }

    @Override
    public final Object invoke() {
        switch (id) {
            case 0: return LocalSavedStateRegistryOwnerKt.a();
            case 1: return GuaranteedConfigurationsUtil.b();
            case 2: return IndicationKt.a();
            case 3: return InteractiveComponentSizeKt.b();
            case 4: return RippleKt.a();
            case 5: return WideNavigationRailKt.b();
            case 6: return InspectionTablesKt.a();
            case 7: return LocalLifecycleOwnerKt.a();
            case 8: return WebKt.v();
            // A new Regex is compiled on every invoke. It captures what follows "layout:" as group
            // 1, so "layout:main_view" yields "main_view".
            case 9: return new Regex("layout:([a-zA-Z0-9_$.]+)");
            case 10: {
                // The first callback given here is this class with id 11, so whatever
                // PrivateSpace.authenticate does with it runs the case below.
                PrivateSpace.authenticate(new ProviderInvoker(11), new i_2(10));
                return Unit.INSTANCE;
            }
            case 11: {
                App.Companion companion = App.Companion;
                // The work is handed to runOnUi instead of running inline on the calling thread.
                companion.runOnUi(new i_2(9));
                return Unit.INSTANCE;
            }
            case 12: return Unit.INSTANCE;
            case 13: return u706bu72d0u6865u63a5.startAmoInstall();
            case 14: return ActivityResultRegistry.a();
            case 15: {
                v_2.a_2 builder = new v_2.a_2();
                return new v_2(builder);
            }
            case 16: return Cookie.a();
            default: return KnownIssues.c();
        }
    }
}
