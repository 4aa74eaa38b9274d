package cn.wellalix.page.web

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import app.action2.UrlRouter

import barcode.BarcodeDecoder

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import app.files.CommonUtils
import app.files.UrlUtils

import cn.obsavan.apps.App
import cn.obsavan.apps.utils.ConfirmOrEditAction
import cn.obsavan.mbrowser.R

class QrCodeTarget(private val option: WebKt) : CustomTarget<Bitmap>() {
    override fun onLoadCleared(placeholder: Drawable?) {

    }

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        App.globalScope {
            val code = BarcodeDecoder.decodeBitmap(resource)

            App.runOnUi {
                openQrText(code)
            }
        }
    }

    // 识别结果为网址时提示复制或打开，否则提示复制或搜索
    private fun openQrText(code: String?) {
        if (code.isNullOrBlank()) {
            App.toastRes(R.string.未识别到二维码)
        } else if (UrlUtils.isValidUrl(code)) {
            App.withActivity(ConfirmOrEditAction(null, code, App.getString(R.string.复制), App.getString(R.string.打开), { i: Int ->
                if (i == 1) UrlRouter.openInApp(UrlUtils.resolveUrl(code, null))
                else CommonUtils.copyToClipboard(option.ctx, code)
            }, 0))
        } else {
            App.withActivity(ConfirmOrEditAction(null, code, App.getString(R.string.复制), App.getString(R.string.搜索), { i: Int ->
                if (i == 1) UrlRouter.openDefaultSearch(code)
                else CommonUtils.copyToClipboard(option.ctx, code)
            }, 0))
        }
    }
}
