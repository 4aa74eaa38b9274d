/*
 * Shows a bottom sheet for casting a media URL to a DLNA/UPnP renderer and pushing that URL to the
 * chosen device. castUrl always stores the title and URL first. It returns early while the sheet's
 * views are not built yet or no device is set. Otherwise it resets the CastController, turns plain
 * paths into URLs on the local server, builds DIDL-Lite metadata and hands a PushTask to the
 * controller's executor. Outcomes that never reach the executor go to the controller's handler as
 * message codes. onStart starts a device search through DeviceRegistry once root exists.
 */
package cast

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import cn.obsavan.apps.App
import cn.obsavan.mbrowser.R
import java.text.SimpleDateFormat
import java.util.Date
import org.fourthline.cling.controlpoint.ControlPoint
import org.fourthline.cling.model.meta.Device
import org.fourthline.cling.model.types.UDAServiceType
import org.fourthline.cling.support.model.DIDLObject
import org.fourthline.cling.support.model.Res
import org.fourthline.cling.support.model.item.VideoItem
import org.seamless.util.MimeType
import server.LocalServer
import app.sheet.BottomSheetFragment
import android.os.Bundle
import dispatch.SwitchAction

class DlnaCastFragment : BottomSheetFragment() {
    /**
     * root view(设备列表窗口)
     */
    lateinit var root: View

    /**
     * 推送地址栏控件
     */
    var urlInput: EditText? = null

    lateinit var deviceName: TextView
    lateinit var progressBar: AppCompatSeekBar
    lateinit var volumeBar: AppCompatSeekBar

    /**
     * 推送控制器
     */
    var pusher: CastController? = null
    /**
     * 投屏到的设备
     */
    var device: Device<*, *, *>? = null
    /**
     * UPnP 控制点
     */
    var controlPoint: ControlPoint? = null

    @set:JvmName("setTitleField") // BottomSheetFragment.setTitle has the plain JVM name
    var title: String? = null
    var url: String? = null

    init {
        // Registers dismiss() as the sheet base class's dismissCallback, so invoking that callback
        // closes this fragment.
        dismissCallback = { dismiss() }
    }
    /**
     * Wall-clock milliseconds of the last refreshDevices call; zero until the first refresh.
     */
    var lastRefreshTime: Long = 0

    /**
     * 投屏url
     * @param title String
     * @param url String
     */
    fun castUrl(title: String?, url: String?) {
        this.title = title
        this.url = url
        // A null urlInput means the views are not built yet, so the method returns here with title
        // and url already stored.
        if (urlInput != null) {
            setTitle(title)
            urlInput!!.setText(url)
        } else {
            return
        }

        if (device == null) {
            return
        }

        // Clears the controller's previous state before any new push or error message is sent.
        pusher!!.reset()

        var mediaUrl = url
        if (TextUtils.isEmpty(mediaUrl)) {
            // A null or empty URL sends message code 1 to the controller's handler instead of
            // pushing anything.
            pusher!!.handler.obtainMessage(1).sendToTarget()
        } else {
            // 本地文件通过本机的 6660 端口提供
            if (!mediaUrl!!.startsWith("http") && !mediaUrl.startsWith("rtsp")) {
                mediaUrl = "http://" + LocalServer.address + ":6660/" + mediaUrl
            }
            // The service is looked up on the controller's device, not on this fragment's device
            // field. If the renderer has no AVTransport service, code -5 is sent.
            val service = pusher!!.device.findService(UDAServiceType("AVTransport"))
            if (service == null) {
                pusher!!.handler.obtainMessage(-5).sendToTarget()
            } else {
                val res = Res(MimeType("*", "*"), 0L, mediaUrl)
                // The item title falls back to the URL when no title was given.
                val item: DIDLObject = VideoItem("id", "0", title ?: url, "unknow", res)
                // DIDL-Lite 元数据
                val metadata = StringBuilder("<?xml version=\"1.0\"?><DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\">")
                metadata.append("<item id=\"" + item.id + "\" parentID=\"" + item.parentID + "\" restricted=\"" + (if (item.isRestricted) "1" else "0") + "\">")
                metadata.append("<dc:title>" + TextUtils.htmlEncode(item.title) + "</dc:title>")
                val creator = item.creator
                // Angle brackets in the creator are replaced with underscores rather than
                // XML-escaped.
                metadata.append("<upnp:artist>" + creator?.replace("<", "_")?.replace(">", "_") + "</upnp:artist>")
                metadata.append("<upnp:class>" + item.clazz.value + "</upnp:class>")
                // The date is formatted in local time, without a zone and with the default locale.
                metadata.append("<dc:date>" + SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(Date()) + "</dc:date>")
                val firstResource = item.firstResource
                if (firstResource != null) {
                    val protocolInfo = firstResource.protocolInfo
                    // Without protocol info the attribute is left empty, so the res tag carries
                    // only spaces in its place.
                    val protocolAttr = if (protocolInfo != null) String.format(
                        "protocolInfo=\"%s:%s:%s:%s\"",
                        protocolInfo.protocol,
                        protocolInfo.network,
                        protocolInfo.contentFormatMimeType,
                        protocolInfo.additionalInfo
                    ) else ""
                    val resolutionAttr = if (firstResource.resolution != null && firstResource.resolution.length > 0)
                        "resolution=\"" + firstResource.resolution + "\"" else ""
                    val durationAttr = if (firstResource.duration != null && firstResource.duration.length > 0)
                        "duration=\"" + firstResource.duration + "\"" else ""
                    metadata.append("<res " + protocolAttr + " " + resolutionAttr + " " + durationAttr + ">")
                    // The resource URL is escaped, so "&" in a query becomes "&amp;".
                    metadata.append(TextUtils.htmlEncode(firstResource.value))
                    metadata.append("</res>")
                }
                val didl = metadata.append("</item></DIDL-Lite>").toString()
                // The push runs on the controller's executor, off the calling thread, with the
                // final URL and the metadata string.
                pusher!!.executor.execute(PushTask(pusher!!, service, mediaUrl, didl))
            }
        }
        // This toast appears on every path past the device check, including the empty-URL and
        // missing-service cases.
        App.toast("已推送到投屏设备")
    }


    /** Builds the sheet's content (SwitchAction kind 4): the controls, the controller and a device search. */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SwitchAction(this, 4).invoke()
    }

    override fun onStart() {
        super.onStart()
        // onStart can run before the content is built; refreshing then would touch an
        // uninitialized root.
        if (!::root.isInitialized)
            return

        refreshDevices()
    }


    /**
     * Records the refresh time, shows the searching indicator in place of the refresh button, asks
     * DeviceRegistry to refresh and clears the shown device name.
     */
    fun refreshDevices() {
        lastRefreshTime = System.currentTimeMillis()
        root.findViewById<View>(R.id.refreshdeviceing).visibility = View.VISIBLE
        root.findViewById<View>(R.id.refreshdevice).visibility = View.GONE
        (DeviceRegistry[ctx].refresh())
        (root.findViewById<View>(R.id.device) as TextView).text = ""
    }
}
