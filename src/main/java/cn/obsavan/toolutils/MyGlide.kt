/*
 * Configures Glide for the app. registerComponents sends Glide's URL-to-stream loading through an
 * OkHttp client that logs each request with CurlLoggingInterceptor and allows at most 20 seconds
 * to connect and 20 to read. applyOptions sets the disk cache folder and its size. Glide calls
 * both methods itself when it builds its instance.
 */
package cn.obsavan.toolutils

import android.content.Context
import app.compat.CompatFns
import app.text.ErrorLogger
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory
import com.bumptech.glide.module.AppGlideModule
import java.util.concurrent.TimeUnit
import com.bumptech.glide.load.model.GlideUrl
import exo.media.CurlLoggingInterceptor
import java.io.InputStream
import okhttp3.OkHttpClient

@GlideModule
class MyGlide: AppGlideModule() {
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        val client: OkHttpClient
        try {
            val builder = OkHttpClient.Builder()
            builder.addInterceptor(CurlLoggingInterceptor())
            builder.connectTimeout(20L, TimeUnit.SECONDS)
            builder.readTimeout(20L, TimeUnit.SECONDS)
            client = builder.build()
        }catch (e: Exception){
            // If building the client throws, the error is logged and the method returns before
            // replace, so Glide keeps its existing URL loader.
            ErrorLogger.logError(e)
            return
        }

        // replace removes the loaders registered for the GlideUrl to InputStream pair, so GlideUrl
        // loads go through this client.
        registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(client))
    }

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        val cachePath = CompatFns.concat(context.getCacheDir().absolutePath, "/image")
        // The image disk cache lives in its own "image" folder under the app cache directory.
        // 100L * 1024 * 1024 = 104,857,600 bytes; the Long literal keeps the product a Long.
        builder.setDiskCache(DiskLruCacheFactory(cachePath, 100L * 1024 * 1024)) // 100MB磁盘缓存
    }
}
