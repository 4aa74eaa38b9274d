package cn.obsavan.apps.luyou.net;

import okhttp3.Headers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Result of a request: onSuccess when a response arrives, error when it fails.
 */
public interface NetCallback {
    /**
     * 请求成功并正常 响应
     * @param code 回调状态码
     * @param headers 标头
     */
    void onSuccess(@NotNull String code, @Nullable Headers headers);

    /**
     * 请求失败
     * @param msg 提示消息
     */
    void error(@NotNull String msg);
}
