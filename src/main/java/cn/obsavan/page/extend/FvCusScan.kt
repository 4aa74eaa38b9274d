/*
 * Inflates view_cus_scan into this frame and keeps its PreviewView. The camera executor, provider
 * and result callback start null, and analyzing starts false; as an AtomicBoolean it can be
 * changed atomically across threads.
 */
package cn.obsavan.page.extend

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import cn.obsavan.mbrowser.R
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean

class FvCusScan(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs, 0){

    val previewView: PreviewView
    var cameraExecutor: ExecutorService? = null
    val analyzing = AtomicBoolean(false)
    var cameraProvider: ProcessCameraProvider? = null

    init {
        View.inflate(context, R.layout.view_cus_scan, this)

        previewView = findViewById(R.id.previewView)
    }

    var callback: ((String) -> Unit)? = null

}
