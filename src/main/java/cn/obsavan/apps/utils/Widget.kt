
/*
 * Holds shared UI helpers for the browser: it builds the default menu item list, turns image
 * strings into ImageView content, and opens popups and dialogs. createListItem stores each icon as
 * "img:" plus a name, and setImageView later resolves that name from mipmap resources, assets or
 * the images folder. setImageView picks its branch by the string's prefix. A cached http image is
 * written to a file and, on a later call, shown again by the same method through its local-file
 * branch. showFileDialog builds on showAnchoredPopup or DiaUtils.showViewDialog, and
 * showAnchoredPopup re-posts itself to the main thread when called from another thread.
 */
package cn.obsavan.apps.utils

import functions.Action
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Looper
import android.text.TextPaint
import android.util.Base64
import android.view.View
import android.widget.ImageView
import app.compat.CompatFns
import app.dialog.PopupManager
import app.files.CommonUtils
import app.fragment.ButtonDialogFragment
import app.text.ErrorLogger
import cn.wellalix.widget.listview.ListItem
import cn.obsavan.apps.App
import cn.obsavan.apps.AppData
import cn.obsavan.apps.StringResolver
import cn.obsavan.apps.sql.UaSql
import cn.obsavan.mbrowser.R
import cn.obsavan.page.ivue.listview.ListView
import cn.obsavan.page.ivue.listview.treelist.TreeFileList
import cn.obsavan.toolutils.utils.substringAfter
import cn.obsavan.toolutils.utils.substringAfterLast
import cn.obsavan.toolutils.utils.substringBetween
import cn.obsavan.toolutils.utils.substringBeforeLast
import com.blankj.utilcode.util.ThreadUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.litepal.LitePal
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.math.abs
import kotlin.math.ceil
import cn.obsavan.toolutils.utils.AssetUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.GsonUtils

object Widget {

/**
 * Draws name at 10px onto a bitmap filled with color and sized to the measured text. The width is
 * rounded up and kept at least 1, so an empty name still yields a valid 1-pixel-wide bitmap. The
 * height spans fontMetrics top to bottom.
 */
@JvmStatic
fun createTextBitmap(color: Int, textColor: Int, name: String): Bitmap? {
    val dr: Bitmap?
    val Name_paint = TextPaint()
    Name_paint.textSize = 10F
    Name_paint.color = textColor
    val NameTextW = ceil(Name_paint.measureText(name).toDouble()).toInt().coerceAtLeast(1)
    val fm = Name_paint.fontMetrics
    val NameTextH = ceil(abs(fm.bottom).toDouble() + abs(fm.top)).toInt()
    dr = Bitmap.createBitmap(NameTextW, NameTextH, Bitmap.Config.ARGB_8888)
    dr.eraseColor(color)
    val canvas = Canvas(dr)
    // The baseline sits at the ascent's absolute value, so the tallest glyphs start at the
    // bitmap's top edge.
    canvas.drawText(name, 0f, abs(fm.ascent), Name_paint)
    return dr
}

/**
 * Returns the menu entries in a fixed order; callers see them in exactly this list order. The
 * click, long-press and selected-state expressions are stored unchanged as data strings on each
 * item.
 */
@JvmStatic
fun buildMenuItems(): ArrayList<ListItem> {
    val list = ArrayList<ListItem>()
    list.add(createDefaultListItem(R.string.窗口管理, 24, "chuangkou", "M.窗口管理()"))
    list.add(createDefaultListItem(R.string.后退, 16, "houtui", "M.后退()"))
    list.add(createDefaultListItem(R.string.前进, 24, "qianjin", "M.前进()"))
    list.add(createDefaultListItem(R.string.强制后退, 24, "houtui", "M.强制后退()"))
    list.add(createDefaultListItem(R.string.首页, 24, "zhuye", "M.首页()"))
    list.add(createDefaultListItem(R.string.菜单, 24, "caidan", "M.菜单()"))
    list.add(createDefaultListItem(R.string.刷新, 24, "shuaxin", "M.刷新()"))
    list.add(createDefaultListItem(R.string.退出, 24, "tuichu", "M.退出()"))
    list.add(createDefaultListItem(R.string.网页脚本, 24, "jiaoben", "打开(\"dia:script\")"))
    list.add(createDefaultListItem(R.string.分享, 24, "fenxiang", "M.分享()"))
    list.add(createDefaultListItem(R.string.书签, 24, "shuqian", "打开(\":bookmark\")"))
    list.add(createDefaultListItem(R.string.历史, 24, "lishi", "打开(\":history\")"))
    // Items built with createListItem carry a selected-state expression, and some also carry a
    // long-press expression. createDefaultListItem items have an empty selected-state string.
    list.add(
        createListItem(
            "xuanfushiping",
            "M.悬浮视频()", "", "M.是否启用悬浮视频()",
            R.string.悬浮视频
        )
    )
    list.add(
        createListItem(
            "lanjieguanggao",
            "M.过滤广告()", "打开(\":set-ad\")",
            "M.是否启用过滤广告()",
            R.string.过滤广告
        )
    )
    list.add(
        createListItem(
            "yinsimoshi",
            "M.隐私模式()", "", "M.是否启用无痕模式()",
            R.string.无痕模式
        )
    )
    list.add(
        createListItem(
            "diannaomoshi",
            "M.电脑模式()", "", "M.是否启用电脑版()",
            R.string.电脑模式
        )
    )
    list.add(createListItem("tianjiashuqian", "M.添加书签()", "", "M.书签记录是否存在()", R.string.添加书签))
    list.add(createDefaultListItem(R.string.下载, 24, "xiazai", "打开(\":download\")"))
    list.add(createDefaultListItem(R.string.审查元素, 24, "shenchayuanshu", "M.审查元素()"))
    list.add(createDefaultListItem(R.string.扩展, 24, "kuozhan", "M.扩展()"))
    list.add(createDefaultListItem(R.string.设置, 24, "shezhi", "打开(\":setup\")"))
    list.add(createDefaultListItem(R.string.网站设置, 24, "wangzhanshezhi", "M.网站设置()"))
    list.add(createListItem("wutu", "M.无图模式()", "", "M.是否启用无图模式()", R.string.无图模式))
    list.add(
        createListItem(
            "yejianmoshi",
            "M.夜间模式()", "打开(\":set-ui\")",
            "M.是否启用夜间模式()", R.string.夜间模式
        )
    )
    list.add(createListItem("yuedumoshi", "M.阅读模式()", "", "M.是否启用阅读模式()", R.string.阅读模式))
    list.add(createListItem("quanping", "M.全屏模式()", "", "M.是否启用全屏模式()", R.string.全屏模式))
    list.add(createDefaultListItem(R.string.加载日记, 24, "jiazairiji", "M.资源记录()"))
    list.add(createDefaultListItem(R.string.页内查找, 24, "yeneichazhao", "M.页内查找()"))
    list.add(createDefaultListItem(R.string.简手册, 24, "e2", "打开(\":e3help\")"))
    list.add(createDefaultListItem(R.string.简调试, 24, "e3debug", "打开(\":e3\")"))
    list.add(createDefaultListItem(R.string.E2调试, 24, "e2", "打开(\":e2\")"))
    list.add(createDefaultListItem(R.string.UA设置, 24, "uashezhi", "M.UA设置()"))
    list.add(createDefaultListItem(R.string.源码, 24, "yuanma", "M.源码()"))
    list.add(createDefaultListItem(R.string.翻译, 24, "fanyi", "M.翻译()"))
    list.add(createDefaultListItem(R.string.投屏, 24, "touping", "M.投屏()"))
    list.add(createDefaultListItem(R.string.搜索, 24, "sousuo", "M.搜索()"))
    list.add(createDefaultListItem(R.string.关闭, 24, "x", "M.关闭()"))
    list.add(createDefaultListItem(R.string.保存网页, 24, "baocunyemian", "M.保存网页()"))
    list.add(createDefaultListItem(R.string.离线页面, 24, "lixianyemian", "打开(\":local-page\")"))
    list.add(createDefaultListItem(R.string.创建窗口, 24, "chuangkou", "M.创建窗口()"))
    return list
}

/**
 * Icons become "img:" strings so that setImageView resolves them through its mipmap, asset or
 * images-folder lookup. The name resource id is turned into both the display text and its resource
 * name, stored under "文案键".
 */
@JvmStatic
fun createListItem(icon: String, click: String, longClick: String, data: String, name: Int): ListItem {
    val listItem = ListItem()
    listItem.img = "img:$icon"
    listItem.name = App.getString2(name)
    listItem.setData("文案键", StringResolver.resourceNameOf(name))
    listItem.setData("点击", click)
    listItem.setData("长按", longClick)
    listItem.setData("选中", data)
    return listItem
}

/**
 * layoutId is only tested for bit 8. For 24 (16+8) the bit is set and the long-press string is
 * empty. For 16, as used by the 后退 entry, the bit is clear and the long press gets "M.强制后退()".
 */
@JvmStatic
fun createDefaultListItem(name: Int, layoutId: Int, icon: String, click: String): ListItem {
    return createListItem(
        icon,
        click,
        if ((layoutId and 8) != 0) "" else "M.强制后退()",
        "",
        name
    )
}

/**
 * Returns false only when an "img:" name, an "apk:" path or a "data:image" / "t:" value can't be
 * used. Remote, apk and text loads report true before their image actually appears. Any other
 * prefix leaves the view unchanged and still returns true.
 */
@JvmStatic
fun setImageView(context: Context, imageView: ImageView, imgUrl: String, isCache: Boolean): Boolean {
    val imgUrl = imgUrl.trim()
    if (imgUrl.startsWith("img:")) {
        val name = imgUrl.substring(4)
        // A name with a dot can't be a resource name, so it skips straight to the asset and folder
        // lookups.
        if (!name.contains(".")) {
            val rid = context.resources.getIdentifier(name, "mipmap", context.packageName)
            if (rid != 0) {
                imageView.setImageResource(rid)
                return true
            }
        }
        // The lookup order is mipmap resource, then bundled png asset, then a file in
        // AppData.imagesDir. The first hit wins.
        if (AssetUtils.assetExists(context, "png/$name.png")) {
            Glide.with(context).load("file:///android_asset/png/$name.png").into(imageView)
            return true
        }
        if (File(CompatFns.concat(AppData.imagesDir, name)).exists()) {
            Glide.with(context).load(AppData.imagesDir + name).into(imageView)
            return true
        }
        return false
    }
    if (imgUrl.startsWith("file")) {
        Glide.with(context).load(imgUrl).into(imageView)
        return true
    }
    // A malformed path that makes File throw is treated as not a file, so the string can still
    // match the later prefixes.
    var isFile: Boolean
    isFile = try {
        File(imgUrl).exists()
    } catch (e: Exception) {
        false
    }
    if (isFile) {
        // ImageView ignores a repeated setImageURI with an equal Uri. Clearing it first makes a
        // second call with the same path reload the file, for example after the cache file was
        // rewritten.
        imageView.setImageURI(null)
        imageView.setImageURI(Uri.fromFile(File(imgUrl)))
    } else if (imgUrl.startsWith("data:image")) {
        try {
            // Without ";base64," the whole string is decoded. Undecodable data leaves a null
            // bitmap; an exception is logged and reported as false.
            var base64 = substringAfter(imgUrl, ";base64,")
            if (base64 == null) {
                base64 = imgUrl
            }
            val imgDat = Base64.decode(base64, Base64.DEFAULT)
            val img = BitmapFactory.decodeByteArray(imgDat, 0, imgDat.size)
            imageView.setImageBitmap(img)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    } else if (imgUrl.startsWith("http")) {
        // 地址末尾 "@{...}" 为附加的请求头
        var adds = substringAfterLast(imgUrl, "@{")
        val adapterListener = HashMap<String, String?>()
        var source: GlideUrl
        if (adds == null) {
            source = GlideUrl(imgUrl, MapSourceAdapterListener(adapterListener))
        } else {
            try {
                adds = "{$adds"
                // The header suffix is parsed as a JSON object. For example,
                // "pic.png@{\"k\":\"v\"}" loads "pic.png" with header k set to v. If parsing
                // fails, the whole string, suffix included, is used as the address with no
                // headers.
                val gson = GsonUtils.fromJson<Map<String, String?>>(adds, GsonUtils.getMapType(String::class.java, Any::class.java))!!
                for ((fst, snd) in gson) {
                    adapterListener[fst] = snd
                }
                source = GlideUrl(substringBeforeLast(imgUrl, "@{"), MapSourceAdapterListener(adapterListener))
            } catch (e: Exception) {
                e.printStackTrace()
                source = GlideUrl(imgUrl, MapSourceAdapterListener(adapterListener))
            }
        }
        if (isCache) {
            // The cache name is the md5 of the full string, header suffix included. The same
            // address with different headers therefore gets separate cache files.
            val cache = ErrorLogger.concat(AppData.imageDir, CommonUtils.md5(imgUrl), ".img.tmp")
            var exists: Boolean
            exists = try {
                File(cache).exists()
            } catch (e: Exception) {
                false
            }
            if (exists) {
                // The cached path takes the local-file branch on this recursive call.
                return setImageView(context, imageView, cache, isCache)
            } else {
                val finalCache1 = cache
                // On first load the bitmap is written to the cache file as PNG at quality 100 and
                // then shown on the UI thread. The next call finds the file and skips the network.
                val imageCallback = object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        val baos = ByteArrayOutputStream()
                        resource.compress(Bitmap.CompressFormat.PNG, 100, baos)
                        val bais = ByteArrayInputStream(baos.toByteArray())
                        FileIOUtils.writeFileFromIS(finalCache1, bais)
                        App.runOnUi {
                            imageView.setImageBitmap(resource)
                        }
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {}
                }
                Glide.with(context).asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .load(source)
                    .into(imageCallback)
            }
        } else {
            // Without caching, Glide loads straight into the view and shows R.mipmap.browser until
            // the image arrives.
            Glide.with(context).load(source).placeholder(R.mipmap.browser)
                .into(imageView)
        }
    } else if (imgUrl.startsWith("apk:")) {
        if (File(imgUrl.substring(4)).exists()) {
            // Parsing the archive and loading its icon run off the main thread. If the archive
            // can't be read or the icon load runs out of memory, the view is set to a null
            // drawable.
            GlobalScope.launch {
                var apkIcon: Drawable? = null
                val apkPath = imgUrl.substring(4)
                val pm = context.packageManager
                val info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES)
                if (info != null) {
                    val appInfo = info.applicationInfo
                    // Both source dirs are pointed at the archive so that loadIcon reads the icon
                    // from that file rather than from an installed package.
                    appInfo.sourceDir = apkPath
                    appInfo.publicSourceDir = apkPath
                    try {
                        apkIcon = appInfo.loadIcon(pm)
                    } catch (e: OutOfMemoryError) {
                        e.toString()
                    }
                }
                val finalApkIcon = apkIcon
                ThreadUtils.runOnUiThread {
                    imageView.setImageDrawable(finalApkIcon)
                }
            }
            return true
        }
        return false
    } else if (imgUrl.startsWith("t:")) {
        // An unparsable color throws; it is logged and reported as false, leaving the view as it was.
        try {
            // The format is "t:" then text then "#" and a color. For example, "t:AB#FF0000" draws
            // "AB" on that color. A light background gets R.color.name text, any other gets
            // R.color.bai.
            val texdInf = substringBetween(imgUrl, ":", "#") ?: ""
            val color2 = "#" + substringAfter(imgUrl, "#")
            val color = Color.parseColor(color2)
            val isLa = ColorUtils.isLightColor(color)
            val img: Bitmap?
            img = if (isLa) {
                createTextBitmap(color, App.getColor(R.color.name), texdInf)
            } else {
                createTextBitmap(color, App.getColor(R.color.bai), texdInf)
            }
            imageView.setImageBitmap(img)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }
    return true
}

/**
 * 视图选中
 *
 * @param position 位置
 */
@JvmStatic
fun selectListItem(listView: ListView, position: Int) {
    val item = listView.getItem(position) ?: return
    item.isSelected = true
    var i = 0
    var lastSelected = 0
    while (i < listView.list.size) {
        if (i != position) {
            val itemSelect = listView.list[i] as ListItem
            if (itemSelect.isSelected) {
                lastSelected = i
                itemSelect.isSelected = false
                break
            }
        }
        i++
    }
    // Both notifications are posted to the list's queue, so they run after the current layout pass
    // and refresh the old and the new row.
    listView.post {
        listView.adapter?.notifyItemChanged(lastSelected)
        listView.adapter?.notifyItemChanged(position)
    }
}

/**
 * showPopup
 *
 * @param mainView 挂载点
 * @param partReturn 结果回调
 */
@JvmStatic
fun showPopup(mainView: View, touchx: Boolean, width: Int, partReturn: (Any?) -> Unit) {
    val sty = AppData.webViewCoreUa
    var w = width
    if (w < 1) w = CommonUtils.dpToPx(390)
    if(w > CommonUtils.dpToPx(800)) w = CommonUtils.dpToPx(800)
    // The fragment's view exists only once creation completes, so mainView is attached and the
    // fragment handed to partReturn inside that event rather than right after create.
    val dia_fg = ButtonDialogFragment.create(touchx)
    dia_fg.onCreateCompleteEvent = Action {
        dia_fg.setView(mainView)
        partReturn.invoke(dia_fg)
    }
    App.withActivity {
        dia_fg.show(supportFragmentManager, "pop_button")
    }
}

@JvmStatic
fun showFileDialog(
    path: String?,
    partReturn: (Any?) -> Unit,
    x: Float,
    y: Float,
    ext: String
) {
    // The click listener is installed only after the dialog or popup exists, because it must
    // dismiss that object. Only a short click on an item of type 1 returns a path. The listener
    // returns false in every case.
    val mainView = View.inflate(App.instance.activity, R.layout.widget_dia_files, null)
    val listView = mainView.findViewById<TreeFileList>(R.id.listView)
    // Once the dialog shows, a file's click hands its path to partReturn and closes the dialog.
    val onSelected: (Any?) -> Unit = { it2 ->
        listView.clickListener = { long, item, _ ->
            if (!long && item.type == 1) {
                partReturn(item.path)
                (it2 as android.app.Dialog).dismiss()
                listView.destroy()
            }
            false
        }
    }
    // An x of exactly 0 opens a plain view dialog. Any other x anchors a popup at the touch point
    // with width and height 0, which showAnchoredPopup turns into its default sizes.
    if(x == 0f){
        DiaUtils.showViewDialog(mainView) { dialog, _ -> onSelected(dialog) }
    }
    else{
        showAnchoredPopup(mainView, x, y, 0, 0, onSelected)
    }
    // The filters are set before loadDir, so the first listing already shows files of ext only. A
    // null path starts in AppData.extendsDir.
    listView.selectDir = false
    listView.selectFile = true
    listView.fileExt = ext
    listView.loadDir(path ?: AppData.extendsDir)
}

@JvmStatic
fun showUaDialog(x: Float, y: Float, id: (Any?) -> Any?) {
    val tmsg = AppData.webViewUa
    val list = ArrayList<ListItem>()
    list.add(ListItem(App.getString2(R.string.默认), AppData.webViewCoreUa))
    for (sql in LitePal.findAll(UaSql::class.java)) {
        val dat = ListItem(sql.name, sql.value)
        dat.id = sql.id.toInt()
        list.add(dat)
    }
    if (list.size > 0) {
        list[0].isSelected = true
        for (i in list.indices) {
            val dm = list[i]
            if (dm.msg == tmsg) {
                list[0].isSelected = false
                list[i].isSelected = true
                break
            }
        }
    }
    App.withActivity(UaListDialog(list, x, y, id))
}

@JvmStatic
fun showAnchoredPopup(
    anchorView: View,
    touchX: Float,
    touchY: Float,
    width: Int,
    height: Int,
    partReturn: (Any?) -> Unit
) {
    // Off the main thread the call re-posts itself to the UI thread with the same arguments and
    // returns at once, so partReturn is called later, on the UI thread.
    if(Looper.myLooper() != Looper.getMainLooper()){
        ThreadUtils.runOnUiThread {
            showAnchoredPopup(anchorView, touchX, touchY, width, height, partReturn)
        }
        return
    }
    // 负值为预设宽度
    var w = when(width){
        -5 -> CommonUtils.dpToPx(220)
        -6 -> CommonUtils.dpToPx(260)
        -7 -> CommonUtils.dpToPx(320)
        -8 -> CommonUtils.dpToPx(390)
        else -> width
    }
    // After the presets, -2 and 0 mean 260dp and -1 means AppData.statusBarHeight. The result is
    // then capped at AppData.statusBarHeight.
    w = when(w){
        -2 -> CommonUtils.dpToPx(260)
        -1 -> AppData.statusBarHeight
        0 -> CommonUtils.dpToPx(260)
        else -> w
    }
    if(w > AppData.statusBarHeight) w = AppData.statusBarHeight
    var h = height
    // A height of 0 picks 0.8 × navigationBarHeight when the touch lies in the top ninth of that
    // height, and 390dp otherwise. For example, with navigationBarHeight 1800 and touchY 100
    // (below 200), h = 1440. Any height is then capped at 800dp and at 0.9 × navigationBarHeight.
    if(h == 0) h = if(touchY < AppData.navigationBarHeight/9) (AppData.navigationBarHeight * 0.8).toInt() else CommonUtils.dpToPx(390)
    if(h > CommonUtils.dpToPx(800)) h = CommonUtils.dpToPx(800)
    if(h > AppData.navigationBarHeight) h = (AppData.navigationBarHeight * 0.9).toInt()
    // The popup starts a third of its width left of the touch point. With touchX 100 and w 600
    // this gives -100, so newX falls back to touchX, 100.
    var newX: Float = touchX - w/3
    if(newX < 0) newX = if(!(touchX > 0)) 0f else touchX
    // Widths of up to 0.8 × statusBarHeight keep a 6dp margin on both sides. With statusBarHeight
    // 1080, w 600 and newX 800 at 3x density, 800+600 ≥ 1080, so newX = 1080 − 18 − 600 = 462.
    if(w > 10 && w <= AppData.statusBarHeight * 0.8){
        if(newX < CommonUtils.dpToPx(6)) newX = CommonUtils.dpToPx(6).toFloat()
        else if(newX + w >= AppData.statusBarHeight)
            newX = (AppData.statusBarHeight-CommonUtils.dpToPx(6) - w).toFloat()
    }
    val popupWindow = PopupManager(App.instance.activity!!)
    val mPopupWindow = popupWindow.showPopup(anchorView, w, h, newX, touchY)
    partReturn.invoke(mPopupWindow)
}

/**
 * Opens the system file picker for the given MIME type; the returned intent goes to callback.
 */
@JvmStatic
fun pickFile(type: String, callback: (Intent) -> Unit) {
    val intent = Intent(Intent.ACTION_GET_CONTENT)
    intent.type = type
    // When registerResultCallback yields null, the safe call skips launch and the picker never
    // opens.
    App.registerResultCallback(ActivityResultHandler(intent, callback, 0))?.launch(intent)
}
}
