package app.registry;

import cn.obsavan.apps.luyou.net.NetCallback;
import cn.obsavan.apps.utils.DialogUtils2;
import cn.obsavan.page.extend.ScriptEditPage;

import java.util.ArrayList;

import okhttp3.Headers;

/**
 * target is cast to ScriptEditPage in onSuccess, so the instance must come from the ScriptEditPage
 * constructor for that call to succeed.
 */
public final class PageLoadCallback implements NetCallback {
    public final Object target;

    /**
     * Passes the response text to the ScriptEditPage. The raw response object is not used.
     */
    @Override
    public final void onSuccess(String response, Headers raw) {
        ((ScriptEditPage) target).parseScript(response);
    }

    @Override
    public final void error(String message) {
        // The message is appended after a fixed prefix. A null message makes concat throw
        // NullPointerException.
        DialogUtils2.showMessage("加载失败 ".concat(message));
    }

    public PageLoadCallback(ScriptEditPage dialogRequest) {
        this.target = dialogRequest;
    }

    public PageLoadCallback() {
        this.target = new ArrayList<>();
    }
}
