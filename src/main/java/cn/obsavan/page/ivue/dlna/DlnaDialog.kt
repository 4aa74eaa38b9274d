/*
 * Lets the user cast a video URL to a DLNA renderer found on the network, using the Cling UPnP
 * library. The init block registers a content block that inflates the layout, wires the pause,
 * send, search and device-picker controls, creates the DlnaController, and starts a device search.
 * Picking a device stores it both here and on the controller; castUrl then builds DIDL-Lite
 * metadata and runs a CastTask through the controller's control point. castUrl may be called
 * before the view exists: it saves title and URL, and the content block replays them.
 */
package cn.obsavan.page.ivue.dlna

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar

import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.extend.studio.coder.AdapterEventListener
import cn.obsavan.mbrowser.R
import cn.obsavan.toolutils.utils.StringUtils
import app.files.UrlUtils

import dialog.BaseDialog

import server.ServerConfig

import java.text.SimpleDateFormat
import java.util.Date

import org.fourthline.cling.Main
import org.fourthline.cling.controlpoint.ControlPoint
import org.fourthline.cling.model.meta.Device
import org.fourthline.cling.model.types.UDAServiceType
import org.fourthline.cling.support.model.Res
import org.fourthline.cling.support.model.item.VideoItem
import org.seamless.util.MimeType

class DlnaDialog: BaseDialog() {

    /**
     * Stays null until the content block runs; castUrl treats null as "view not built yet".
     */
    var urlEdit: EditText? = null
    lateinit var deviceName: TextView
    lateinit var progressSeek: AppCompatSeekBar
    lateinit var volumeSeek: AppCompatSeekBar
    private var controller: DlnaController? = null
    /**
     * Set only by the device picker; castUrl pushes nothing while it is null.
     */
    private var selectedDevice: Device<*,*,*>? = null
    private var controlPoint: ControlPoint? = null
    private var lastRefreshTime: Long = 0L
    /**
     * Together with url, holds a cast request made before the view existed, so the content block
     * can replay it.
     */
    private var title: String? = null
    private var url: String? = null
    lateinit var mRoot: View

    init {
        setContent {
            mRoot = View.inflate(ctx, R.layout.widget_dlna, null)
            urlEdit = mRoot.findViewById<EditText>(R.id.url)
            progressSeek = mRoot.findViewById<AppCompatSeekBar>(R.id.progress)
            volumeSeek = mRoot.findViewById<AppCompatSeekBar>(R.id.volume)
            // Both seek bars get listeners with empty bodies, so dragging them sends nothing to
            // the device.
            progressSeek.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                }
            })
            volumeSeek.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                }
            })
            deviceName = mRoot.findViewById<TextView>(R.id.device)
            mRoot.findViewById<View>(R.id.pause).setOnClickListener {
                    // Runs only on click, after the controller has been created further down this
                    // block.
                    val controller = this@DlnaDialog.controller
                    controller!!.resetState()
                    // Without an AVTransport service the controller's handler receives message -7
                    // instead of a PlayAction.
                    val service = controller.device.findService(UDAServiceType("AVTransport"))
                    if (service == null) {
                        controller.handler.obtainMessage(-7).sendToTarget()
                    } else {
                        controller.controlPoint.execute(PlayAction(controller, service))
                    }
                }

            mRoot.findViewById<View>(R.id.send)
                .setOnClickListener {
                    val url = urlEdit!!.text.toString()
                    // Input that UrlUtils rejects ends the click with a toast and casts nothing.
                    if(!UrlUtils.isUrl(url)){
                        App.toast("url填写不正确！")
                        return@setOnClickListener
                    }
                    val videoUrl = UrlUtils.resolveUrl(url, null)
                    Main()
                    // Passes a null title, so castUrl falls back to the URL as the displayed
                    // title.
                    castUrl(null, videoUrl)
                }

            mRoot.findViewById<View>(R.id.btnSearch)
                .setOnClickListener { refreshDevices() }

            // 刷新设备列表
            mRoot.findViewById<View>(R.id.refreshdevice)
                .setOnClickListener { refreshDevices() }

            deviceName.setOnClickListener {
                // With no known devices, a click starts a new search instead of opening the
                // picker.
                if (DlnaDeviceRegistry.get(ctx).devices.size < 1) {
                    App.toastRes(R.string.未发现设备)
                    refreshDevices()
                    return@setOnClickListener
                }
                val devices = ArrayList<ListItem>()
                for (device in DlnaDeviceRegistry.get(ctx).devices) {
                    devices.add(ListItem(device.details.friendlyName))
                }
                // The picker opens at the label's x and y position; its callback gets the index of
                // the chosen row.
                DiaUtils.showRadioListDialog(it.x,it.y,devices) { pos: Int ->
                    if (DlnaDeviceRegistry.get(ctx).devices.size > pos) {
                        // Selection sets both this field and the controller's device, and castUrl
                        // relies on both.
                        selectedDevice = DlnaDeviceRegistry.get(ctx).devices.get(pos)
                        val controller = this@DlnaDialog.controller!!
                        controller.controlPoint = controlPoint
                        controller.device = selectedDevice
                        mRoot.findViewById<TextView>(R.id.device).text = devices[pos].name
                    }
                }
            }
            // Created after the listeners above, which read it only when clicked.
            controller = DlnaController()
            DlnaDeviceRegistry.get(ctx).listener = AdapterEventListener(this@DlnaDialog, 3)
            controller!!.callback = DlnaCallback()
            refreshDevices()
            // 如果需要在页面加载时投屏
            if (title != null && StringUtils.isNotEmpty(url)) {
                castUrl(title, url)
            }
            // Overwrites the stored title, so a later replay check no longer sees the caller's
            // value.
            title = "DLNA投屏"
            setupDialog(mRoot)
        }
    }

    /**
     * Shows the progress view, hides the refresh button and clears the device label before the
     * registry searches.
     */
    private fun refreshDevices() {
        lastRefreshTime = System.currentTimeMillis()
        mRoot.findViewById<View>(R.id.refreshdeviceing).visibility = View.VISIBLE
        mRoot.findViewById<View>(R.id.refreshdevice).visibility = View.GONE
        DlnaDeviceRegistry.get(ctx).search()
        // Only the label is cleared; selectedDevice and the controller's device keep the earlier
        // choice.
        mRoot.findViewById<TextView>(R.id.device).setText("")
    }

    override fun onStart() {
        super.onStart()
        // onStart may run before the content block has assigned mRoot, and refreshDevices would
        // then throw.
        if(::mRoot.isInitialized){
            refreshDevices()
        }
    }

    fun castUrl(title: String?, url: String?) {
        var title: String? = title
        var url: String? = url
        // Stored before the null check so that an early call can be replayed once the view is
        // built.
        this.title = title
        this.url = url
        // 视图尚未创建时只保存链接，创建后再推送
        if (urlEdit == null) {
            return
        }
        this.title = title
        urlEdit!!.setText(url)
        if (selectedDevice != null) {
            val controller = this.controller!!
            // A null title falls back to the URL, e.g. "movie.mp4" becomes the metadata title.
            title = title ?: url
            controller.resetState()
            if (TextUtils.isEmpty(url)) {
                // An empty URL sends message 1 to the controller's handler and casts nothing.
                controller.handler.obtainMessage(1).sendToTarget()
            } else {
                if (!url!!.startsWith("http") && !url.startsWith("rtsp")) {
                    url = "http://" + ServerConfig.host + ":6660/" + url
                }
                val service = controller.device.findService(UDAServiceType("AVTransport"))
                if (service == null) {
                    controller.handler
                        .obtainMessage(-5)
                        .sendToTarget()
                } else {
                    // A wildcard MIME type and size 0 are passed to Res, so nothing about the real
                    // format is declared.
                    val mimeType = MimeType("*", "*")
                    val res = Res(
                        mimeType,
                        0L,
                        url
                    )
                    val item = VideoItem("id", "0", title, "unknow", res)
                    val metadata = StringBuilder()
                    // The DIDL-Lite document is assembled by hand, element by element, in the
                    // order below.
                    metadata.append("<?xml version=\"1.0\"?>").append(
                        "<DIDL-Lite" + " xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"" + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\"" +
                                " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"" + " xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\">"
                    )
                    metadata.append(
                        String.format(
                            "<item id=\"%s\" parentID=\"%s\" restricted=\"%s\">",
                            item.id, item.parentID, if (item.isRestricted) "1" else "0"
                        )
                    )
                    // The title is HTML-encoded so characters such as < and & cannot break the
                    // XML.
                    metadata.append(String.format("<dc:title>%s</dc:title>", TextUtils.htmlEncode(item.title)))
                    val creator = item.creator
                    // Angle brackets in the creator become underscores rather than entities; a
                    // null creator prints as "null".
                    metadata.append(
                        String.format("<upnp:artist>%s</upnp:artist>", creator?.replace("<", "_")?.replace(">", "_"))
                    )
                    metadata.append(String.format("<upnp:class>%s</upnp:class>", item.clazz.value))
                    // The date is the device's current local time with no zone suffix.
                    metadata.append(
                        String.format(
                            "<dc:date>%s</dc:date>", SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(
                                Date()
                            )
                        )
                    )
                    val res2 = item.firstResource
                    // The item was built from res, so this is the Res created above.
                    if (res2 != null) {
                        val protocolInfo = res2.protocolInfo
                        // Null or empty attributes become empty strings, which leaves extra spaces
                        // inside the res tag but keeps it valid.
                        metadata.append(
                            String.format(
                                "<res %s %s %s>",  // protocolInfo
                                if (protocolInfo != null) String.format(
                                    "protocolInfo=\"%s:%s:%s:%s\"",
                                    protocolInfo.protocol,
                                    protocolInfo.network,
                                    protocolInfo.contentFormatMimeType,
                                    protocolInfo.additionalInfo
                                ) else "",  // resolution
                                if (res2.resolution != null && res2.resolution.length > 0) String.format(
                                    "resolution=\"%s\"",
                                    res2.resolution
                                ) else "",  // duration
                                if (res2.duration != null && res2.duration.length > 0) String.format(
                                    "duration=\"%s\"", res2.duration
                                ) else ""
                            )
                        )
                        // The resource URL is HTML-encoded so characters such as & in query
                        // strings stay valid inside the XML.
                        metadata.append(TextUtils.htmlEncode(res2.value))
                        metadata.append("</res>")
                    }
                    metadata.append("</item>")
                    metadata.append("</DIDL-Lite>")
                    // The URL and finished metadata go to CastTask on the controller's control
                    // point.
                    controller.controlPoint.execute(
                        CastTask(
                            controller,
                            service,
                            url,
                            metadata.toString()
                        )
                    )
                }
            }
            // Shown whenever a device is selected, including the empty-URL and missing-service
            // branches above.
            App.toast("已推送到投屏设备")
        }

    }
}
