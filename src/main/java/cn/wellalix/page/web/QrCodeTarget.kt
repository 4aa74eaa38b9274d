/*
 * A Glide target that passes each loaded Bitmap, together with the owning WebKt, to
 * WebKtShowMenuItem.decodeQrBitmap inside App.globalScope. It keeps no reference to the bitmap.
 */
package cn.wellalix.page.web

import android.graphics.Bitmap
import android.graphics.drawable.Drawable


import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition


import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R

class QrCodeTarget(private val option: WebKt) : CustomTarget<Bitmap>() {
    /**
     * Left empty because the target stores nothing that would need releasing.
     */
    override fun onLoadCleared(placeholder: Drawable?) {

    }

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        App.globalScope {
            WebKtShowMenuItem.decodeQrBitmap(resource, option)
        }
    }
}
