/*
 * GeckoView permission delegate. Android and media permission requests are handed to helpers in
 * 火狐设备权限Kt together with the caller's callback. Every content permission request is answered at
 * once with a completed result holding VALUE_DENY.
 */
package cn.obsavan.page.compose;

import cn.obsavan.gecko.火狐设备权限Kt;

import org.mozilla.geckoview.GeckoResult;
import org.mozilla.geckoview.GeckoSession;

public final class PermissionHandler implements GeckoSession.PermissionDelegate {
    public final void onAndroidPermissionsRequest(GeckoSession session, String[] permissions, GeckoSession.PermissionDelegate.Callback callback) {
        火狐设备权限Kt.处理火狐安卓权限请求(permissions, callback);
    }

    public final GeckoResult<Integer> onContentPermissionRequest(GeckoSession session, GeckoSession.PermissionDelegate.ContentPermission perm) {
        // No prompt is shown; the deny value is returned already resolved.
        return GeckoResult.fromValue(GeckoSession.PermissionDelegate.ContentPermission.VALUE_DENY);
    }

    public final void onMediaPermissionRequest(GeckoSession session, String uri, GeckoSession.PermissionDelegate.MediaSource[] video, GeckoSession.PermissionDelegate.MediaSource[] audio, GeckoSession.PermissionDelegate.MediaCallback callback) {
        火狐设备权限Kt.处理火狐媒体权限请求(uri, video, audio, callback);
    }
}
