/*
 * Opens a camera scanning screen after checking the camera permission, and passes scan results and
 * the gallery button to dispatcher objects. onCreate prepares the FvCusScan view in three steps:
 * it clears the analyzing flag, makes sure a live single-thread executor exists, and binds the
 * camera once the ProcessCameraProvider future completes on the main thread. onDestroy unbinds the
 * camera, shuts down the executor and clears both fields, so the next setup builds them again.
 */
package cn.obsavan.ativitity

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.camera2.impl.c_2
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import app.browser.DispatchClickListener
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import cn.obsavan.page.extend.FvCusScan
import com.google.common.util.concurrent.ListenableFuture
import app.ui.CallbackDispatcher
import java.util.concurrent.Executors

class ScanActivity : AppCompatActivity() {
    lateinit var scanView: FvCusScan

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 先检查相机权限是否授予
        if (ContextCompat.checkSelfPermission(App.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Without the permission, the activity finishes before setContentView and scanView
            // stays uninitialized. This is why onDestroy checks isInitialized.
            Toast.makeText(this, getString(R.string.需要相机权限才能扫码), Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        setContentView(R.layout.activity_scan)

        App.setCurrentActivity(this)

        // 状态栏与底部导航栏使用浅色图标
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val c = WindowInsetsControllerCompat(window, window.decorView)
        c.isAppearanceLightStatusBars = false
        c.isAppearanceLightNavigationBars = false
        // With the light-appearance flags off, the icons are light, so they stay visible against
        // the black navigation bar.
        window.navigationBarColor = getColor(android.R.color.black)

        scanView = findViewById<FvCusScan>(R.id.zxingview).apply {
            // Each scan result is passed to a dispatcher built on this activity.
            callback = { CallbackDispatcher(this@ScanActivity, 25)(it) }
        }

        // 左上角返回按钮
        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }
        // 右上角相册扫码按钮
        findViewById<View>(R.id.btnLocalPic).setOnClickListener(DispatchClickListener(this, 19))

        // 启动相机：准备分析线程，取得 CameraProvider 后再绑定
        val scanner = scanView
        scanner.analyzing.set(false)
        val executor = scanner.cameraExecutor
        // A new executor is created when none exists or when an earlier one was shut down, as
        // onDestroy leaves it.
        if (executor == null || executor.isShutdown) {
            scanner.cameraExecutor = Executors.newSingleThreadExecutor()
        }
        val providerFuture: ListenableFuture<ProcessCameraProvider> = ProcessCameraProvider.getInstance(scanner.context)
        // The listener runs on the main executor once the provider future completes.
        providerFuture.addListener(c_2(scanner, 2, this, providerFuture), ContextCompat.getMainExecutor(scanner.context))
    }

    override fun onDestroy() {
        super.onDestroy()
        // 关闭相机并释放分析线程
        runCatching {
            if (::scanView.isInitialized) {
                val scanner = scanView
                // unbindAll is wrapped separately, so a failure there still lets the executor shut
                // down and the fields be cleared.
                runCatching { scanner.cameraProvider?.unbindAll() }
                scanner.cameraExecutor?.shutdown()
                scanner.cameraExecutor = null
                scanner.cameraProvider = null
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration happens on every start rather than in onResume.
        App.setCurrentActivity(this)
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
