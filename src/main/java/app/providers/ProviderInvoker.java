package app.providers;

import androidx.camera.camera2.adapter.i_2;

import cn.wellalix.page.web.WebKt;
import cn.obsavan.apps.App;
import cn.obsavan.apps.PrivateSpace;
import cn.obsavan.gecko.火狐扩展管理;
import cn.obsavan.page.compose.火狐扩展安装弹窗;


import kotlin.Unit;
import kotlin.text.Regex;

import functions.Action;

import okhttp3.OkHttpClient;

/**
 * This is the zero-argument counterpart of the one-argument dispatcher.
 */
public final class ProviderInvoker implements Action {
    public final int id;

    public ProviderInvoker(int id) {
        this.id = id;
    }

    @Override
    public final Object invoke() {
        switch (id) {
            case 8: return Unit.INSTANCE; // kind 8: nothing constructs it; WebKt.v() isn't in the tree
            // A new Regex is compiled on every invoke. It captures what follows "layout:" as group
            // 1, so "layout:main_view" yields "main_view".
            case 9: return new Regex("layout:([a-zA-Z0-9_$.]+)");
            case 10: {
                // The first callback given here is this class with id 11, so whatever
                // PrivateSpace.authenticate does with it runs the case below.
                PrivateSpace.authenticate(new ProviderInvoker(11), new i_2(10)::invoke);
                return Unit.INSTANCE;
            }
            case 11: {
                App.Companion companion = App.Companion;
                // The work is handed to runOnUi instead of running inline on the calling thread.
                companion.runOnUi(new i_2(9));
                return Unit.INSTANCE;
            }
            case 12: return Unit.INSTANCE;
            case 13: {
                // The bridge's "amoInstall" message: install confirmation made available, then the download starts.
                火狐扩展管理.INSTANCE.确保安装确认可用("amoInstall");
                火狐扩展安装弹窗.INSTANCE.开始下载();
                return Unit.INSTANCE;
            }
            case 15: {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                return new OkHttpClient(builder);
            }
            // Ids 0-7, 14, 16 and the default stood for library default-value lambdas (compose locals,
            // camera, activity result, ktor cookie, backported fixes) that no release of those
            // libraries has; they are mended out.
            default: return Unit.INSTANCE;
        }
    }
}
