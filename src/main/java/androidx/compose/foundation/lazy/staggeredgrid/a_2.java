package androidx.compose.foundation.lazy.staggeredgrid;

import androidx.compose.runtime.Composer;

import cn.obsavan.apps.App;
import cn.obsavan.mbrowser.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Composable labels of the script manager's menus (ComposableLambdaHolderH), picked by kind:
 * 10 create script, 11 edit, 12 install a local script. Other kinds draw nothing.
 */
public final class a_2 implements Function2 {
    public final int kind;

    public a_2(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        int changed = ((Integer) obj2).intValue();
        // Unchanged inputs (low two bits 2) skip the body and keep the earlier output.
        if (!composer.shouldExecute((changed & 3) != 2, changed & 1)) {
            composer.skipToGroupEnd();
            return Unit.INSTANCE;
        }
        switch (kind) {
            case 10:
                cn.obsavan.page.compose.ComposeText.text(App.Companion.getString2(R.string.创建脚本), null, composer, 0);
                break;
            case 11:
                cn.obsavan.page.compose.ComposeText.text(App.Companion.getString2(R.string.编辑), null, composer, 0);
                break;
            case 12:
                cn.obsavan.page.compose.ComposeText.text("安装本地脚本", null, composer, 0);
                break;
        }
        return Unit.INSTANCE;
    }
}
