/*
 * Handles one input in three ways chosen by id2: showing install progress for an activity,
 * fetching a script from a URL, or storing a Boolean in a MutableState. The payload must have the
 * type its branch casts to, or invoke throws ClassCastException.
 */
package cn.obsavan.page.compose;

import androidx.appcompat.app.AppCompatActivity;
import androidx.compose.runtime.MutableState;

import app.files.UrlUtils;
import app.ui.CallbackDispatcher;

import cn.obsavan.apps.App;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.mbrowser.R;

import kotlin.Unit;

public final class ScriptUrlHandler implements kotlin.jvm.functions.Function1 {
    public final int id2;
    public final Object payload;

    public ScriptUrlHandler(Object payload, int id) {
        this.id2 = id;
        this.payload = payload;
    }

    @Override
    public final Object invoke(Object $result2) {
        switch (this.id2) {
            case 0:
                AppCompatActivity $result = (AppCompatActivity) $result2;
                火狐扩展安装弹窗.INSTANCE.showProgressAt((界面态) this.payload, $result);
                return Unit.INSTANCE;
            case 1:
                kotlin.jvm.functions.Function1 $onResult = (kotlin.jvm.functions.Function1) this.payload;
                String url = (String) $result2;
                // getClass() rejects a null URL with NullPointerException.
                url.getClass();
                String urlI = UrlUtils.resolveUrl(url, (String) null);
                // The URL is resolved first and then checked, so an invalid one shows an error and
                // $onResult is never called.
                if (!UrlUtils.isUrl(urlI)) {
                    DialogUtils2.showMessage(App.Companion.getString2(R.string.脚本地址无效));
                    return Unit.INSTANCE;
                }
                String[] textArr = new String[1];
                App.Companion companion = App.Companion;
                textArr[0] = companion.getString2(R.string.正在读取);
                // The reading notice is dispatched before the background read is queued.
                companion.withActivity(new CallbackDispatcher(textArr, 7));
                // The script is read off the main thread and handed to the callback
                companion.runOnSecondaryThread(new androidx.camera.camera2.config.b_2(urlI, $onResult, 19));
                return Unit.INSTANCE;
            default:
                ((MutableState) this.payload).setValue((Boolean) $result2);
                return Unit.INSTANCE;
        }
    }
}
