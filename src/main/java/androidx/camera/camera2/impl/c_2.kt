/*
 * Runnable that runs one of three deferred UI jobs chosen by type: labelling an event attribute
 * panel, starting the camera for a scan view, or passing an IntRef's int and a TextView to a
 * WebDialogCallback. Each branch casts target, arg1 and arg2 to its own types, so they must match
 * the type number.
 */
package androidx.camera.camera2.impl

import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import cn.wellalix.page.web.WebDialogCallback
import cn.obsavan.ativitity.ScanActivity
import cn.obsavan.extend.studio.mk.EvrAttrPanel
import cn.obsavan.page.extend.FvCusScan
import cn.nr19.jian_view.JianView
import com.google.common.util.concurrent.ListenableFuture
import app.text.CallbackDispatcher
import kotlin.jvm.internal.Ref

/*
 * Runs one of several deferred tasks selected by [type].
 */
class c_2(val target: Any?, val type: Int, val arg1: Any?, val arg2: Any?) : Runnable {
	override fun run() {
		when (type) {
			1 -> {
				val panel = target as EvrAttrPanel
				val name = arg1 as String
				val view = arg2 as JianView
				// An empty name becomes a fixed placeholder and the view's type name is appended
				// in parentheses, e.g. name "btn" and type "Text" give "btn(Text)".
				panel.ttEvName.text = (if (name.isEmpty()) "未命名" else name) + "(" + view.typeName + ")"
			}
			2 -> {
				//启动相机
				val scan = target as FvCusScan
				val activity = arg1 as ScanActivity
				val future = arg2 as ListenableFuture<*>
				// A scan view that has already left the window gets no camera.
				if (scan.isAttachedToWindow) {
					// A failed future yields null, and then nothing is bound.
					val provider = runCatching { future.get() as ProcessCameraProvider }.getOrNull()
					if (provider != null) {
						scan.cameraProvider = provider
						val preview = Preview.Builder().build()
						preview.setSurfaceProvider(scan.previewView.surfaceProvider)
						val analysis = ImageAnalysis.Builder().setBackpressureStrategy(0)
							.setOutputImageFormat(1).build()
						val executor = scan.cameraExecutor
						if (executor != null) {
							analysis.setAnalyzer(executor, CallbackDispatcher(scan, 12))
							// Prefer the back camera, fall back to the front one when it is missing
							val selector = runCatching {
								val back = CameraSelector.DEFAULT_BACK_CAMERA
								if (!provider.hasCamera(back)) CameraSelector.DEFAULT_FRONT_CAMERA else back
							}.getOrDefault(CameraSelector.DEFAULT_BACK_CAMERA)
							runCatching {
								// Earlier bindings are cleared so only this preview and analysis
								// follow the activity's lifecycle; a binding exception is
								// swallowed.
								provider.unbindAll()
								provider.bindToLifecycle(activity, selector, preview, analysis)
							}
						}
					}
				}
			}
			else -> {
				val callback = target as WebDialogCallback
				val ref = arg1 as Ref.IntRef
				val view = arg2 as TextView
				callback.invoke(ref.element, view)
			}
		}
	}
}
