/*
 * Answers GeckoView permission prompts. Android permission requests are granted at once when
 * nothing is missing and rejected if any missing one is camera or microphone; otherwise they go to
 * PermissionRequest2, whose boolean result grants or rejects. A media request needs a camera
 * source. The user is asked in a dialog, then the Android CAMERA permission is requested, and only
 * the camera source is granted, never audio.
 */
package cn.obsavan.gecko

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.ConfirmOrEditAction
import org.mozilla.geckoview.GeckoSession.PermissionDelegate
import permission.PermissionRequest2

fun 处理火狐安卓权限请求(
    permissions: Array<String>?,
    callback: PermissionDelegate.Callback,
) {
    // A null or empty permission array is granted directly, since nothing needs asking.
    val requested = permissions?.toList().orEmpty()
    if (requested.isEmpty()) {
        callback.grant()
        return
    }
    val context = App.getContext()
    val missing = requested.filter {
        ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
    }
    // A missing camera or microphone permission is never requested here; it rejects the whole
    // request, even when other permissions are also missing.
    if (missing.any { 是相机或录音(it) }) {
        callback.reject()
        return
    }
    if (missing.isEmpty()) {
        callback.grant()
        return
    }
    PermissionRequest2(
        { ok: Boolean -> androidPermissionOutcome(callback, ok) },
        *missing.toTypedArray(),
    )
}

fun 处理火狐媒体权限请求(
    uri: String,
    video: Array<PermissionDelegate.MediaSource>?,
    audio: Array<PermissionDelegate.MediaSource>?,
    callback: PermissionDelegate.MediaCallback,
) {
    // 0 为摄像头，2、3 为麦克风与音频采集
    val wantCamera = video?.any { it.source == 0 } == true
    val wantMic = audio?.any {
        it.source == 2 ||
            it.source == 3
    } == true

    // A request without a camera source is rejected outright, including one that asks only for
    // audio.
    if (!wantCamera) {
        callback.reject()
        return
    }

    val msg = buildString {
        append(uri)
        append(" 请求打开摄像头，是否允许？")
        if (wantMic) append("\n麦克风权限未开通，仅处理画面。")
        append("\n（为保护隐私，仅在您使用该网页功能时申请）")
    }

    App.withActivity(
        ConfirmOrEditAction(
            null,
            msg,
            "允许",
            "拒绝",
            { agree: Int -> mediaRequestOutcome(callback, video, agree) },
            0,
        ),
    )
}

fun mediaRequestOutcome(
    callback: PermissionDelegate.MediaCallback,
    video: Array<PermissionDelegate.MediaSource>?,
    agree: Int,
) {
    // Any agree value other than 0 rejects; 0 moves on to a runtime request for CAMERA.
    if (agree != 0) {
        callback.reject()
        return
    }
    PermissionRequest2({ ok: Boolean -> mediaGrantOutcome(callback, video, ok) }, Manifest.permission.CAMERA)
}

fun mediaGrantOutcome(
    callback: PermissionDelegate.MediaCallback,
    video: Array<PermissionDelegate.MediaSource>?,
    ok: Boolean,
) {
    if (!ok) {
        callback.reject()
        return
    }
    // Passes the first video source with value 0 and null for audio, so the microphone is never
    // granted; with no such source, null is passed for video too.
    callback.grant(video?.find { it.source == 0 }, null)
}

private fun 是相机或录音(it: String) =
    it == Manifest.permission.CAMERA || it == Manifest.permission.RECORD_AUDIO

private fun androidPermissionOutcome(callback: PermissionDelegate.Callback, ok: Boolean) {
    if (ok) callback.grant() else callback.reject()
}
