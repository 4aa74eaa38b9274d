package exo.media;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request of the player's HTTP client as the curl command that repeats it (method,
 * headers and url), then lets it go on unchanged.
 */
public final class CurlLoggingInterceptor implements Interceptor {
    private static final String TAG = "CurlLogging";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        StringBuilder curl = new StringBuilder("curl -X ").append(request.method());
        for (String name : request.headers().names()) {
            for (String value : request.headers(name)) {
                curl.append(" -H \"").append(name).append(": ").append(value).append('"');
            }
        }
        curl.append(" \"").append(request.url()).append('"');
        Log.d(TAG, curl.toString());
        return chain.proceed(request);
    }
}
