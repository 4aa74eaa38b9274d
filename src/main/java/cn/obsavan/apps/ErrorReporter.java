/*
 * Sends crash reports as JSON over HTTP. reportCrash builds the payload on the calling thread,
 * capping the size of its text fields. It then hands the payload and both callbacks to a task run
 * on a secondary thread. postJson performs a blocking POST and reports whether the response status
 * was successful.
 */
package cn.obsavan.apps;

import android.os.Build;

import cn.obsavan.mbrowser.R;

import functions.Action;
import functions.ValueCallback2;

import kotlin.Result;
import kotlin.io.CloseableKt;
import kotlin.text.StringsKt;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.connection.RealCall;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class ErrorReporter {
    /**
     * Blocks the calling thread, so on Android it must not run on the main thread; network
     * failures from execute propagate to the caller.
     */
    public static boolean postJson(String url, String json) {
        // 创建请求构造器
        MediaType b = MediaType.Companion.get("application/json; charset=utf-8");
        Request.Builder aVar = new Request.Builder();
        aVar.url(url);

        // 构建请求体
        RequestBody body = RequestBody.Companion.create(json, b);
        aVar.method("POST", body);

        // 构造最终请求
        Request request = aVar.build();

        // A fresh client is built on every call, so no connection pool or settings are shared
        // between reports.
        OkHttpClient client = new OkHttpClient();
        // 执行请求
        Response response = new RealCall(client, request, false).execute();
        boolean zD;
        try {
            // 返回响应的成功状态
            zD = response.isSuccessful();
        } catch (Throwable th) {
            // If reading the status throws, the response is closed with that throwable attached,
            // and the throwable is rethrown.
            try {
                throw th;
            } finally {
                CloseableKt.closeFinally(response, th);
            }
        }
        response.close();
        return zD;
    }

    public static void reportCrash(
            @NotNull String kind,
            @NotNull String msg,
            @NotNull String content,
            @NotNull String fingerprint,
            long crashAt,
            @Nullable Action onFinish,
            @Nullable ValueCallback2 onError) {
        try {
            msg.getClass();

            JSONObject jSONObject = new JSONObject();
            jSONObject.put("kind", kind);
            jSONObject.put("sign", AppData.INSTANCE.createUserCode());
            jSONObject.put("version", com.blankj.utilcode.util.AppUtils.getAppVersionName());
            jSONObject.put("model", Build.MODEL);
            // The payload is capped: msg to 2000 chars, content to 28000 and fingerprint to 32.
            jSONObject.put("msg", StringsKt.take(msg, 2000));
            jSONObject.put("content", StringsKt.take(content, 28000));

            Object appName;
            try {
                appName = App.Companion.getString2(R.string.app_model);
            } catch (Throwable th) {
                appName = app.text.ErrorLogger.logError(th);
            }
            // When the lookup fails and its fallback is a Result.Failure, an empty app name is
            // sent.
            jSONObject.put("app", appName instanceof Result.Failure ? "" : appName);
            jSONObject.put("fingerprint", StringsKt.take(fingerprint, 32));
            jSONObject.put("crashAt", crashAt);

            App.Companion.runOnSecondaryThread(new androidx.compose.runtime.internal.a_2(jSONObject, 4, onFinish, onError));
        } catch (Throwable th) {
            // Rethrows checked exceptions such as JSONException without declaring them.
            throw sneakyThrow(th);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
