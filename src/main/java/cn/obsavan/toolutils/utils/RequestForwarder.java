/*
 * Adapts a NetCallbackAdapter to the five-argument callback shape. It casts the url, status, body
 * and headers to String and the last argument to Boolean. Only url, status and body are passed on.
 */
package cn.obsavan.toolutils.utils;

import cn.obsavan.apps.luyou.net.NetCallbackAdapter;

import functions.FiveArgCallback;

// 五参回调，只转发前三个参数
public final class RequestForwarder implements FiveArgCallback {
    public final NetCallbackAdapter handler;

    public RequestForwarder(NetCallbackAdapter handler) {
        this.handler = handler;
    }

    @Override
    public final Object invoke(Object urlObj, Object statusObj, Object bodyObj, Object headersObj, Object isBinaryObj) {
        String url = (String) urlObj;
        String status = (String) statusObj;
        String body = (String) bodyObj;
        String headers = (String) headersObj;
        Boolean isBinary = (Boolean) isBinaryObj;
        // getClass makes a null url, status, body or headers throw NullPointerException. headers
        // is checked here even though it is not forwarded.
        url.getClass();
        status.getClass();
        body.getClass();
        headers.getClass();
        handler.invoke(url, status, body);
        return kotlin.Unit.INSTANCE;
    }
}
